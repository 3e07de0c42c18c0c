package com.pelvorix.vbox.client.activity;

/**
 * Engine stand-in: wraps a service interface for its callers. The stand-in's services live in
 * the caller's own process, so the interface is used as it is.
 */
public class ProxyFactory {
    public static <T> T create(Class<T> type, Object service) {
        return type.cast(service);
    }
}
