package com.bytedance.sdk.component.thread;

/**
 * Pangle SDK stand-in: a task with a name for the SDK's thread pool.
 */
public abstract class NamedRunnable implements Runnable {
    private final String name;

    public NamedRunnable(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
