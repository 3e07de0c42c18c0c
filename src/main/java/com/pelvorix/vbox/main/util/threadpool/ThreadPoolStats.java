/*
 * Mutable holder for a pool's queued, active, thread and completed counts.
 */
package com.pelvorix.vbox.main.util.threadpool;

public class ThreadPoolStats {

    public int queueSize;//队列其他任务数量
    public int activeCount;//当前活动的任务数量
    public int poolSize;//当前线程数量
    public int completedCount; //完成任务的数量
}
