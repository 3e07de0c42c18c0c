/*
 * Runs one reflective method call with before and after steps that subclasses override.
 * invokeWithHooks clears the stored result, then asks beforeCall whether to short-circuit. If not,
 * it runs the given BaseMethodHook or the method itself and passes the return value through
 * afterCall. The method is synchronized because result and resultSet are instance state shared by
 * beforeCall, setResult and the invocation.
 */
package com.pelvorix.vbox.client.provider.hook;

import android.content.Context;

import java.lang.reflect.Method;

public class MethodHookHandler {
    private static final String TAG = "OverrideMethodH";
    private Object result = null;
    private boolean resultSet = false;

    public final synchronized Object invokeWithHooks(Object who, Method method, Object[] args, Context context, BaseMethodHook methodHook) throws Throwable {
        Object returnValue;
        this.resultSet = false;
        this.result = null;
        // Short-circuits only when beforeCall returns true and a result was set during this call;
        // afterCall is skipped in that case. If beforeCall returns true without setResult, the
        // real call still runs.
        if (beforeCall(who, method, args, context) && this.resultSet) {
            return this.result;
        } else if (methodHook != null) {
            returnValue = methodHook.call(who, method, args, context);
        } else {
            returnValue = method.invoke(who, args);
        }
        return afterCall(who, method, args, returnValue, context);
    }

    protected void setResult(Object object) {
        this.result = object;
        this.resultSet = true;
    }

    protected Object afterCall(Object who, Method method, Object[] args, Object returnValue, Context context) {
        return returnValue;
    }

    protected boolean beforeCall(Object who, Method method, Object[] args, Context context) {
        return false;
    }
}
