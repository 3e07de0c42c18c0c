/*
 * Wraps a runnable and its result value together with a priority. The priority can be changed
 * later and orders the task against other prioritized tasks.
 */
package com.pelvorix.vbox.main.util.l1.task;

import com.pelvorix.vbox.main.util.threadpool.Priority;

import java.util.concurrent.FutureTask;

/**
 * A FutureTask that carries a priority.
 */
public class PriorityFutureTask<V> extends FutureTask<V> implements Prioritized {

    private Priority priority;

    public PriorityFutureTask(Runnable runnable, V result, Priority priority) {
        super(runnable, result);
        this.priority = priority;
    }

    @Override
    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    @Override
    public Priority getTaskPriority() {
        return priority;
    }

    @Override
    public int compareTo(Prioritized another) {
        // Lower value comes first: NORMAL against LOW gives -1. A null other task returns 1, so
        // this task sorts after it.
        return another == null ? 1 : priority.getValue() - another.getTaskPriority().getValue();
    }
}
