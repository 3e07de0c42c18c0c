package com.pelvorix.vbox.main.util.l1.task;

import com.pelvorix.vbox.main.util.threadpool.Priority;

/**
 * An object that carries a task priority.
 */
public interface Prioritized extends Comparable<Prioritized> {
    /**
     * Set priority
     *
     * @param priority the new priority
     */
    void setPriority(Priority priority);

    /**
     * Get priority
     *
     * @return Priority
     */
    Priority getTaskPriority();
}
