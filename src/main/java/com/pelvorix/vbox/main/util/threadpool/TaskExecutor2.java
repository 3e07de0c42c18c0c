/*
 * Static helpers over TaskExecutor. Each one wraps a Runnable in a PriorityFutureTask with a null
 * result, submits it for the chosen thread type, and returns the task id that cancel later
 * accepts.
 */
package com.pelvorix.vbox.main.util.threadpool;

import com.pelvorix.vbox.main.util.l1.task.PriorityFutureTask;

/**
 * 运用二次封装
 * 更多API,请使用 {@link TaskExecutor#getInstance()}中相关接口
 */
public class TaskExecutor2 {

    public static int execute(Runnable task) {
        return execute(task, ThreadType.NORMAL_THREAD, Priority.NORMAL);
    }

    public static int execute(Runnable task, ThreadType threadType, Priority priority) {
        // A null task gives -1 and is not submitted. A null thread type or priority falls back to
        // NORMAL_THREAD or NORMAL.
        if (task == null) return -1;
        threadType = (threadType == null) ? ThreadType.NORMAL_THREAD : threadType;
        priority = (priority == null) ? Priority.NORMAL : priority;
        PriorityFutureTask<?> priorityTask = new PriorityFutureTask<>(task, null, priority);
        return TaskExecutor.getInstance().execute(priorityTask, threadType);
    }

    public static boolean cancel(int taskId) {
        // Negative ids, such as the -1 from a rejected submit, return false without calling the
        // executor.
        return taskId >= 0 && TaskExecutor.getInstance().cancel(taskId);
    }

}
