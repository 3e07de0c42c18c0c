/*
 * Wraps the connectivity service through IConnectivityManager.Stub.asInterface and replaces
 * isTetheringSupported so that it answers true.
 */
package com.pelvorix.vbox.client.hooks.connectivity;

import com.pelvorix.vbox.client.hooks.base.BaseHook;
import com.pelvorix.vbox.client.hooks.base.MethodReplacement;

import java.lang.reflect.Method;

import openref.android.net.IConnectivityManager;

public class ConnectivityHook extends BaseHook {

    public ConnectivityHook() {
        super(IConnectivityManager.Stub.asInterface, "connectivity");
    }

    @Override
    protected void addHooks() {
        super.addHooks();
        addHook(new TetheringSupported());
    }

    private static class TetheringSupported extends MethodReplacement {

        @Override
        public Object replace(Object who, Method method, Object... args) throws Throwable {
            return true;
        }

        @Override
        public String getMethodName() {
            return "isTetheringSupported";
        }
    }

}
