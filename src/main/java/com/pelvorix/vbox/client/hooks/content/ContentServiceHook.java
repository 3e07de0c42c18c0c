/*
 * Wraps the "content" system service through IContentService.Stub.asInterface and installs the
 * three observer hooks from ContentMethodHooks. Together they route registration, unregistration
 * and change notification through ContentObservers.
 */
package com.pelvorix.vbox.client.hooks.content;

import com.pelvorix.vbox.client.hooks.base.BaseHook;

import openref.android.content.IContentService;

public class ContentServiceHook extends BaseHook {

    public ContentServiceHook() {
        super(IContentService.Stub.asInterface, "content");
    }

    @Override
    protected void addHooks() {
        super.addHooks();
        addHook(new ContentMethodHooks.RegisterObserverHook());
        addHook(new ContentMethodHooks.UnregisterObserverHook());
        addHook(new ContentMethodHooks.NotifyChangeHook());
    }

}
