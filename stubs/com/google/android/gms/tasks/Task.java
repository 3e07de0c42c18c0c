// Stand-in for Google sign-in (Play services), which no registry serves. It answers signed out: no
// account is ever signed in, and a sign-in attempt fails with its error code.
package com.google.android.gms.tasks;

import android.app.Activity;

/** A finished task: it holds either a result or the exception it failed with. */
public class Task<T> {
    private final T result;
    private final Exception exception;

    private Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<>(null, exception);
    }

    /** Throws the failure as the given type when it is one, else as an unchecked exception. */
    public <X extends Throwable> T getResult(Class<X> type) throws X {
        if (exception == null) {
            return result;
        }
        if (type.isInstance(exception)) {
            throw type.cast(exception);
        }
        throw new IllegalStateException(exception);
    }

    /** The task is already finished, so the listener runs at once. */
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
