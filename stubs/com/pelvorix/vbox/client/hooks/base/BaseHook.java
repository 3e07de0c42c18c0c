package com.pelvorix.vbox.client.hooks.base;

import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import openref.RefStaticMethod;
import openref.android.os.ServiceManager;

/**
 * Engine stand-in: the base of the engine's hooks on a system service of a virtual process. The
 * service's binder interface is wrapped in a proxy that hands each call of a hooked method to its
 * MethodReplacement (registered by the subclass in addHooks) and passes the others on. install()
 * puts the proxy's binder in ServiceManager's cache, where the process's later lookups of the
 * service find it.
 */
public abstract class BaseHook {
    private final String serviceName;
    private final IInterface base;
    private final Map<String, MethodReplacement> hooks = new HashMap<>();
    private final InterfaceBinder binder;

    public BaseHook(IInterface base, String serviceName) {
        this.base = base;
        this.serviceName = serviceName;
        List<Class<?>> interfaces = new ArrayList<>();
        for (Class<?> type = base.getClass(); type != null; type = type.getSuperclass()) {
            Collections.addAll(interfaces, type.getInterfaces());
        }
        IInterface proxy = (IInterface) Proxy.newProxyInstance(base.getClass().getClassLoader(),
                interfaces.toArray(new Class<?>[0]), (who, method, args) -> dispatch(method, args));
        binder = new InterfaceBinder(base, proxy);
        addHooks();
    }

    /**
     * Wraps the service that ServiceManager has under serviceName, made an interface by asInterface.
     */
    public BaseHook(RefStaticMethod<IInterface> asInterface, String serviceName) {
        this(asInterface.call(ServiceManager.getService.call(serviceName)), serviceName);
    }

    private Object dispatch(Method method, Object[] args) throws Throwable {
        MethodReplacement hook = hooks.get(method.getName());
        try {
            return hook != null && hook.isEnabled() ? hook.replace(base, method, args) : method.invoke(base, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    public void install() throws Throwable {
        ServiceManager.sCache.get().put(serviceName, binder);
    }

    protected void addHooks() {
    }

    protected void addHook(MethodReplacement hook) {
        hooks.put(hook.getMethodName(), hook);
    }

    public IBinder getBinder() {
        return binder;
    }
}
