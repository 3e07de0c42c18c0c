package com.pelvorix.vbox.client.provider.base;

import android.content.Context;
import android.os.IInterface;

import com.pelvorix.vbox.client.provider.hook.BaseMethodHook;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Engine stand-in: the base of the engine's hooks on a content provider's binder interface that a
 * clone calls. As the invocation handler of the interface's proxy, it hands a call of a method in
 * hooks (filled by initHooks) to that hook with the host's context while isEnabled, and passes the
 * others to the provider.
 */
public abstract class BaseHookedService implements InvocationHandler {
    protected final Map<String, BaseMethodHook> hooks = new HashMap<>();
    private final Context hostContext;
    private final IInterface base;

    public BaseHookedService(Context hostContext, IInterface base, String serviceName) {
        this.hostContext = hostContext;
        this.base = base;
        initHooks();
    }

    protected abstract boolean isEnabled();

    protected abstract void initHooks();

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        BaseMethodHook hook = hooks.get(method.getName());
        try {
            return hook != null && isEnabled() ? hook.call(base, method, args, hostContext) : method.invoke(base, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
