package com.pelvorix.vbox.main.util.l1.executor;

import com.pelvorix.vbox.main.util.l1.factory.NamedThreadFactory;
import com.pelvorix.vbox.main.util.threadpool.ThreadPoolConfig;
import com.pelvorix.vbox.main.util.threadpool.ThreadPoolStats;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * A pool whose sizes come in a ThreadPoolStats, read as TaskExecutors packs them: activeCount is
 * the core size, poolSize the maximum size, queueSize the keep-alive time and completedCount the
 * queue capacity. The queue is first in, first out; subclasses choose what happens to a task the
 * full queue rejects, and how threads are named.
 */
public abstract class BasePoolExecutor extends ThreadPoolExecutor {

    protected BasePoolExecutor(ThreadPoolStats stats) {
        super(stats.activeCount, stats.poolSize, stats.queueSize, ThreadPoolConfig.KEEP_ALIVE_UNIT,
                new LinkedBlockingQueue<Runnable>(stats.completedCount));
        setRejectedExecutionHandler(createRejectionHandler());
        setThreadFactory(createThreadFactory());
    }

    abstract RejectedExecutionHandler createRejectionHandler();

    abstract NamedThreadFactory createThreadFactory();
}
