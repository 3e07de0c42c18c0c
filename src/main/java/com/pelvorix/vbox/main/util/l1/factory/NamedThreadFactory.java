package com.pelvorix.vbox.main.util.l1.factory;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * description: Generic naming thread factory
 * <p>
 * The naming thread factory creates a named thread.
 */
public class NamedThreadFactory implements ThreadFactory {
    /**
     * Number given to the next created thread.
     */
    protected final AtomicInteger threadCount = new AtomicInteger(1);

    /**
     * Prefix of the created thread names; subclasses set it in their constructor.
     */
    protected String namePrefix = "BaseThread";

    @Override
    public Thread newThread(Runnable r) {
        // Numbers start at 1 per factory instance. getAndIncrement keeps names unique across
        // concurrent calls.
        return new Thread(r, namePrefix + " #" + threadCount.getAndIncrement());
    }
}
