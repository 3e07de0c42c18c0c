package com.pelvorix.vbox.client.provider.hook;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Engine stand-in: one provider method's hook, MethodHookHandler's before and after steps around
 * the call itself.
 */
public class BaseMethodHook extends MethodHookHandler {
    public static BaseMethodHook create() {
        return new BaseMethodHook();
    }

    public Object call(Object who, Method method, Object[] args, Context context) throws Throwable {
        return invokeWithHooks(who, method, args, context, null);
    }
}
