package com.bytedance.sdk.component.thread;

/**
 * Pangle SDK stand-in: a task with a name for the SDK's thread pool; the stand-in's pool runs it
 * without the name.
 */
public abstract class NamedRunnable implements Runnable {
    public NamedRunnable(String name) {
    }
}
