package com.bytedance.sdk.component.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Pangle SDK stand-in: the SDK's thread pool for its background work.
 */
public class ThreadPools {
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    public static Executor getExecutor() {
        return EXECUTOR;
    }
}
