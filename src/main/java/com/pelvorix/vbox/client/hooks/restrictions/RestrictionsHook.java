/*
 * Wraps the "restrictions" service through IRestrictionsManager.Stub.asInterface and registers a
 * SimpleHook by name for getApplicationRestrictions, notifyPermissionResponse and
 * requestPermission. No other method of the service gets a hook here.
 */
package com.pelvorix.vbox.client.hooks.restrictions;

import com.pelvorix.vbox.client.hooks.base.BaseHook;
import com.pelvorix.vbox.client.hooks.base.SimpleHook;

import openref.android.content.IRestrictionsManager;

public class RestrictionsHook extends BaseHook {
    public RestrictionsHook() {
        super(IRestrictionsManager.Stub.asInterface, "restrictions");
    }

    @Override
    protected void addHooks() {
        super.addHooks();
        addHook(new SimpleHook("getApplicationRestrictions"));
        addHook(new SimpleHook("notifyPermissionResponse"));
        addHook(new SimpleHook("requestPermission"));
    }


}
