/*
 * Supplies the base pool executor with its hooks: rejected work displaces the oldest queued task,
 * and worker threads are named "IOThread #1", "IOThread #2" and so on.
 */
package com.pelvorix.vbox.main.util.l1.executor;

import com.pelvorix.vbox.main.util.l1.factory.IoThreadFactory;
import com.pelvorix.vbox.main.util.l1.factory.NamedThreadFactory;
import com.pelvorix.vbox.main.util.threadpool.ThreadPoolStats;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Drop the oldest task strategy thread pool.
 */
public class DiscardOldestPoolExecutor extends BasePoolExecutor {

    protected DiscardOldestPoolExecutor(ThreadPoolStats stats) {
        super(stats);
    }

    @Override
    RejectedExecutionHandler createRejectionHandler() {
        // When saturated, the JDK policy drops the queue's head and retries the new task.
        return new ThreadPoolExecutor.DiscardOldestPolicy();
    }

    @Override
    NamedThreadFactory createThreadFactory() {
        return new IoThreadFactory();
    }
}
