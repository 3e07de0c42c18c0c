/*
 * Hands every caller the same lazily created discard-oldest pool, whatever ThreadType is asked
 * for, until shutdown2 clears the static flag; from then on getExecutor returns null, which
 * callers must handle.
 */
package com.pelvorix.vbox.main.util.l1.executor;

import com.pelvorix.vbox.main.util.threadpool.ThreadPoolConfig;
import com.pelvorix.vbox.main.util.threadpool.ThreadPoolStats;
import com.pelvorix.vbox.main.util.threadpool.ThreadType;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * description: Provides the task thread pool executor for a ThreadType.
 */
public class TaskExecutors {

    /**
     * Starts true and is only ever cleared, so shutdown cannot be undone.
     */
    private static AtomicBoolean enabled = new AtomicBoolean(true);

    public static BasePoolExecutor getExecutor(ThreadType taskType) {
        if (!enabled.get()) {
            return null;
        }

        DiscardOldestPoolExecutor exe;
        // All three branches return the same instance.
        switch (taskType) {
            case REAL_TIME_THREAD:
                exe = PoolHolder.getInstance();
                break;
            case SERIAL_THREAD:
                exe = PoolHolder.getInstance();
                break;
            default:
                exe = PoolHolder.getInstance();
                break;
        }

        return exe;
    }

    /**
     * Stops handing out executors and shuts down the shared pool.
     */
    public static void shutdown2() {
        try {
            enabled.set(false);
            // If the pool was never used, this call creates it only to shut it down.
            PoolHolder.getInstance().shutdown();
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    /**
     * The JVM initializes this class on the first getInstance call, so the pool is built once,
     * lazily, without explicit locking.
     */
    private static class PoolHolder {
        /**
         * Shared pool.
         */
        private static final DiscardOldestPoolExecutor instance = new DiscardOldestPoolExecutor(createConfig());

        private static ThreadPoolStats createConfig() {
            ThreadPoolStats stats = new ThreadPoolStats();
            stats.activeCount = ThreadPoolConfig.MAX_POOL_SIZE;
            stats.queueSize = 1;
            stats.poolSize = ThreadPoolConfig.MAX_POOL_SIZE_CAP;
            stats.completedCount = 64;

            return stats;
        }

        /**
         * common model
         *
         * @return the shared executor
         */
        public static DiscardOldestPoolExecutor getInstance() {
            return instance;
        }
    }
}
