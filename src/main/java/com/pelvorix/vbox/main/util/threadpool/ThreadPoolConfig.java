/*
 * Fixed sizing constants for the thread pools, with the core size tied to the CPU count.
 */
package com.pelvorix.vbox.main.util.threadpool;

import java.util.concurrent.TimeUnit;

public class ThreadPoolConfig {

    private static final int MIN_CORE_POOL_SIZE = 2;
    public static final int QUEUE_CAPACITY = 64 ;
    public static final int PRIORITY_NORMAL = 1; //普通

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * For example, 4 cores give a core size of 4 and a maximum of 10, while 1 core still gives a
     * core size of 2 and a maximum of 8.
     */
    private static final int CORE_POOL_SIZE = Math.max(MIN_CORE_POOL_SIZE, CPU_COUNT); //与CPU核心相关
    public static final int MAX_POOL_SIZE = CORE_POOL_SIZE + 6;

    public static final int MAX_POOL_SIZE_CAP = CORE_POOL_SIZE + 6;
    public static final int MAX_TASK_COUNT = 50;

    public static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;
}
