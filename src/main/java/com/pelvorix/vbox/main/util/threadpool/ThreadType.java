/*
 * Kinds of thread the executor can run a task on, chosen for each submission.
 */
package com.pelvorix.vbox.main.util.threadpool;

public enum  ThreadType {
    NORMAL_THREAD,
    SERIAL_THREAD,
    REAL_TIME_THREAD,
}
