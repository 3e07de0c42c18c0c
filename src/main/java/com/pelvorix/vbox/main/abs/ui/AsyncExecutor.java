/*
 * A single shared instance turns a Callable, or a Runnable wrapped as one returning null, into a
 * jdeferred promise that is resolved with the task's result or rejected with whatever it throws.
 */
package com.pelvorix.vbox.main.abs.ui;

import com.pelvorix.vbox.main.cms.ExecutorHelper;

import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

import java.util.concurrent.Callable;

/**
 * Runs a task on the shared pool and settles its promise on the main thread, so done and fail
 * callbacks may touch views.
 */
public class AsyncExecutor {

    private static final AsyncExecutor INSTANCE = new AsyncExecutor();

    public static AsyncExecutor getInstance() {
        return INSTANCE;
    }

    public <T> Promise<T, Throwable, Void> when(final Callable<T> task) {
        final DeferredObject<T, Throwable, Void> deferred = new DeferredObject<>();
        ExecutorHelper.getInstance().execute(() -> {
            try {
                T result = task.call();
                // Resolving through postMain rather than on the pool thread is what puts the done
                // callbacks on the main thread.
                ExecutorHelper.getInstance().postMain(() -> deferred.resolve(result));
            } catch (Throwable t) {
                // Catching Throwable means errors too reject the promise instead of escaping the
                // pooled task.
                ExecutorHelper.getInstance().postMain(() -> deferred.reject(t));
            }
        });
        // Returned before the task has run, so callers attach done and fail after this call.
        return deferred.promise();
    }

    public Promise<Void, Throwable, Void> when(final Runnable task) {
        return when(new Callable<Void>() {
            @Override
            public Void call() {
                task.run();
                // null is the only value a Void can hold.
                return null;
            }
        });
    }
}
