/*
 * Each submission is wrapped in a PriorityFutureTask when needed, recorded in a map under a fresh
 * id and handed to its pool. cancel looks the id up and cancels the task, interrupting it if it is
 * running.
 */
package com.pelvorix.vbox.main.util.threadpool;

import com.pelvorix.vbox.main.util.l1.executor.BasePoolExecutor;
import com.pelvorix.vbox.main.util.l1.executor.TaskExecutors;
import com.pelvorix.vbox.main.util.l1.task.PriorityFutureTask;
import com.pelvorix.vbox.main.util.l1.task.PriorityRunnable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs tasks on the pool TaskExecutors hands out for their ThreadType and gives each an id that
 * cancel takes. -1 means the pools are shut down and the task was not run.
 */
public class TaskExecutor {

    private static final TaskExecutor INSTANCE = new TaskExecutor();
    private final AtomicInteger nextId = new AtomicInteger();
    /**
     * Holds the ids of submitted futures. Finished ones are dropped at the next submission, not at
     * the moment they finish.
     */
    private final Map<Integer, Future<?>> running = new ConcurrentHashMap<>();

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public static int execute(Runnable task) {
        return TaskExecutor2.execute(task);
    }

    public int execute(PriorityRunnable task, ThreadType threadType) {
        return execute(new PriorityFutureTask<Void>(task, null, task.getTaskPriority()), threadType);
    }

    public int execute(PriorityFutureTask<?> task, ThreadType threadType) {
        BasePoolExecutor executor = TaskExecutors.getExecutor(threadType);
        if (executor == null) {
            return -1;
        }
        running.values().removeIf(Future::isDone);
        // Ids start at 0 and count up across all pools.
        int id = nextId.getAndIncrement();
        running.put(id, task);
        executor.execute(task);
        return id;
    }

    public boolean cancel(int taskId) {
        Future<?> task = running.remove(taskId);
        // Returns false for an unknown or already pruned id, and for a task that has already
        // finished or been cancelled.
        return task != null && task.cancel(true);
    }
}
