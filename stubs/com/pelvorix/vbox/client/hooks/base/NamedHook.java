package com.pelvorix.vbox.client.hooks.base;

import com.pelvorix.vbox.client.install.VirtualCore;

import java.lang.reflect.Method;

/**
 * Engine stand-in: a hook on the named method. A clone calls the service with its own package
 * name, which the system does not know under the host's uid, so the hook puts the host's package
 * in place of a cloned app's before the call.
 */
public class NamedHook extends MethodReplacement {
    private final String name;

    public NamedHook(String name) {
        this.name = name;
    }

    @Override
    public Object replace(Object who, Method method, Object... args) throws Throwable {
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                if (args[i] instanceof String && VirtualCore.get().getInstalledAppInfo((String) args[i], 0) != null) {
                    args[i] = VirtualCore.get().getHostPackage();
                }
            }
        }
        return super.replace(who, method, args);
    }

    @Override
    public String getMethodName() {
        return name;
    }
}
