package com.pelvorix.vbox.client.hooks.base;

import java.lang.reflect.Method;

/**
 * Engine stand-in: answers the named method with a fixed value, without asking the service.
 */
public class DefaultValueHook extends NamedHook {
    private final Object value;

    public DefaultValueHook(String name, Object value) {
        super(name);
        this.value = value;
    }

    @Override
    public Object replace(Object who, Method method, Object... args) {
        return value;
    }
}
