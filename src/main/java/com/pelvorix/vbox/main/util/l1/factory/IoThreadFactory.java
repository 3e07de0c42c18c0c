package com.pelvorix.vbox.main.util.l1.factory;

/**
 * description: Generic IO thread factory
 * <p>
 * Creates named threads whose names start with "IOThread".
 */
public class IoThreadFactory extends NamedThreadFactory {

    public IoThreadFactory() {
        // Only the prefix changes; numbering comes from the base-class counter.
        namePrefix = "IOThread";
    }
}
