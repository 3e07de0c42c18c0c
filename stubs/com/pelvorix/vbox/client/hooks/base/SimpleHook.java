package com.pelvorix.vbox.client.hooks.base;

/**
 * Engine stand-in: the engine's other name for NamedHook.
 */
public class SimpleHook extends NamedHook {
    public SimpleHook(String name) {
        super(name);
    }
}
