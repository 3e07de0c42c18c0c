/*
 * Base for runnables that carry a changeable task priority, LOW by default, and order against
 * other Prioritized objects by the priority's numeric value.
 */
package com.pelvorix.vbox.main.util.l1.task;

import com.pelvorix.vbox.main.util.threadpool.Priority;

/**
 * description: priority execution object
 * <p>
 * All subclasses of this class are managed by priority
 */
public abstract class PriorityRunnable implements Runnable, Prioritized {
    private Priority priority = Priority.LOW;

    public PriorityRunnable(Priority priority) {
        this.priority = priority;
    }

    @Override
    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    @Override
    public boolean equals(Object object) {
        // super.equals is Object identity, so distinct tasks are never equal, even with the same
        // priority.
        return (object != null && object instanceof Prioritized && ((Prioritized) object).getTaskPriority() == getTaskPriority()) && super.equals(object);
    }

    @Override
    public Priority getTaskPriority() {
        return priority;
    }

    @Override
    public int compareTo(Prioritized another) {
        if (another == null) {
            return 1;
        }
        // Ascending by value: values 1 and 3 give -2, so the first sorts earlier.
        return getTaskPriority().getValue() - another.getTaskPriority().getValue();
    }
}
