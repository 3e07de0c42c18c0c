package com.pelvorix.vbox.client.hooks.base;

import com.pelvorix.vbox.client.install.VirtualCore;

import java.lang.reflect.Method;

/**
 * Engine stand-in: what a hooked service does for one of its methods (getMethodName). By default
 * the call goes to the service as it is; a subclass replaces or changes it.
 */
public abstract class MethodReplacement {
    public Object replace(Object who, Method method, Object... args) throws Throwable {
        return method.invoke(who, args);
    }

    public abstract String getMethodName();

    public boolean isEnabled() {
        return true;
    }

    /**
     * Whether this process runs a clone.
     */
    public static boolean isAppProcess() {
        return VirtualCore.get().isAppProcess();
    }
}
