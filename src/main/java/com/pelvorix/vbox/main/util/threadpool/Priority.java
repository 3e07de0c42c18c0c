package com.pelvorix.vbox.main.util.threadpool;

/**
 * Task priority. Prioritized tasks sort by ascending value, so NORMAL comes before LOW.
 */
public enum Priority {
    NORMAL(ThreadPoolConfig.PRIORITY_NORMAL),
    LOW(ThreadPoolConfig.PRIORITY_NORMAL + 1);

    private final int value;

    Priority(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
