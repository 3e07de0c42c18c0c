package com.pelvorix.vbox.client.provider.hook;

/**
 * Engine stand-in: the base of the engine's hooks that hold the object they act on.
 */
public class CountryDistance {
    protected final Object target;

    public CountryDistance(Object target) {
        this.target = target;
    }
}
