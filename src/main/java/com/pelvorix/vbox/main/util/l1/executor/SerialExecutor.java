/*
 * Runs submitted runnables one at a time on the shared pool, in the order they were offered.
 * execute queues a task and starts one only when nothing is running. Each start submits the task
 * plus a TaskWatcher, which waits briefly, cancels the task and starts the next, so the chain runs
 * until the queue empties. The queue and current task are shared between callers and watcher
 * threads under this object's lock.
 */
package com.pelvorix.vbox.main.util.l1.executor;

import com.pelvorix.vbox.main.util.l1.task.PriorityFutureTask;
import com.pelvorix.vbox.main.util.threadpool.Priority;
import com.pelvorix.vbox.main.util.threadpool.ThreadPoolConfig;
import com.pelvorix.vbox.main.util.threadpool.ThreadType;

import java.util.ArrayDeque;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;

/**
 * The tasks submitted here are executed in a group, in a queue, while guaranteeing serial execution.
 */
public class SerialExecutor {
    private final ArrayDeque<PriorityFutureTask<Void>> tasks;
    /**
     * Null means idle, so the next execute call must restart the chain.
     */
    private PriorityFutureTask<Void> currentTask;
    private final Executor executor;
    private volatile boolean active = true;
    private TaskWatcher watcher;
    private Future<?> currentFuture;

    public SerialExecutor() {
        this.tasks = new ArrayDeque<>();
        this.executor = TaskExecutors.getExecutor(ThreadType.NORMAL_THREAD);
        this.watcher = new TaskWatcher();
    }

    /**
     * Pending tasks are dropped and the running one is interrupted; afterwards scheduleNext
     * returns at once, so nothing queued later ever starts. Any exception is swallowed.
     */
    public synchronized void shutdown() {
        try {
            active = false;
            this.tasks.clear();
            if (currentTask != null) {
                currentTask.cancel(true);
            }
        } catch (Throwable e) {
        }
    }

    public synchronized void execute(Runnable task, Priority priority) {
        this.tasks.offer(new PriorityFutureTask<>(task, null, priority));
        // A running task's watcher will pick this one up; scheduling here as well would run two
        // tasks at once.
        if (currentTask == null) {
            scheduleNext();
        }
    }

    protected synchronized void scheduleNext() {
        if (!active) {
            return;
        }

        currentTask = this.tasks.poll();
        if (currentTask != null) {
            BasePoolExecutor exe = TaskExecutors.getExecutor(ThreadType.NORMAL_THREAD);
            // Null once TaskExecutors has been shut down; the serial queue then shuts down too.
            if (exe == null) {
                shutdown();
                return;
            }

            currentFuture = exe.submit(currentTask);
            // The watcher goes to the same shared pool and holds a second thread while it waits.
            executor.execute(watcher);
        }
    }

    /**
     * Waits briefly for the current task, cancels it and schedules the next one.
     */
    private class TaskWatcher implements Runnable {
        @Override
        public void run() {
            try {
                if (currentFuture != null) {
                    // Waits at most 50 units of the configured keep-alive unit; a slower task
                    // times out.
                    currentFuture.get(50L, ThreadPoolConfig.KEEP_ALIVE_UNIT);
                }
            } catch (CancellationException | InterruptedException e) {
                e.getMessage();
            } catch (ExecutionException e) {
                // The finally block still runs first, so the next task is scheduled before this
                // exception leaves the watcher.
                throw new RuntimeException("An error occurred while executing SerialExecutor",
                        e.getCause());
            } catch (TimeoutException e) {
                e.getMessage();
            } finally {
                try {
                    if (currentFuture != null) {
                        // No effect on a finished future; a timed-out task is interrupted so the
                        // queue keeps moving.
                        currentFuture.cancel(true);
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
                scheduleNext();
            }
        }
    }
}
