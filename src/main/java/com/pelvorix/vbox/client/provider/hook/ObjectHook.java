/*
 * Declares ObjectHook as a subclass that hands its single constructor argument to its superclass
 * unchanged.
 */
package com.pelvorix.vbox.client.provider.hook;

public class ObjectHook extends CountryDistance {
    public ObjectHook(Object kidName) {
        super(kidName);
    }
}
