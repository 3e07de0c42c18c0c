/*
 * Sets up a provider-binder hooked service that is always enabled and, in initHooks, puts a
 * default hook from BaseMethodHook.create() into the hooks table under each content provider
 * method name. None of the names gets special handling here. DownloadProviderHook extends this
 * class and overrides initHooks to install argument-aware hooks under the same names instead.
 */
package com.pelvorix.vbox.client.provider.hook;

import android.content.Context;
import android.os.Build;
import android.os.IInterface;

import com.pelvorix.vbox.client.provider.base.BaseHookedService;

class ContentProviderHook extends BaseHookedService {
    public static final String SERVICE_NAME = "ContentProvider";

    @Override
    protected boolean isEnabled() {
        return true;
    }

    public ContentProviderHook(Context hostContext, IInterface origin) {
        super(hostContext, origin, SERVICE_NAME);
    }

    @Override
    protected void initHooks() {
        this.hooks.put("query", BaseMethodHook.create());
        this.hooks.put("insert", BaseMethodHook.create());
        this.hooks.put("bulkInsert", BaseMethodHook.create());
        this.hooks.put("delete", BaseMethodHook.create());
        this.hooks.put("update", BaseMethodHook.create());
        this.hooks.put("openFile", BaseMethodHook.create());
        this.hooks.put("openAssetFile", BaseMethodHook.create());
        this.hooks.put("applyBatch", BaseMethodHook.create());
        // The call entry is registered only on API level 18 and above; on older levels that name
        // gets no entry in this table.
        if (Build.VERSION.SDK_INT >= 18) {
            this.hooks.put("call", BaseMethodHook.create());
        }
        this.hooks.put("canonicalize", BaseMethodHook.create());
        this.hooks.put("uncanonicalize", BaseMethodHook.create());
        this.hooks.put("openTypedAssetFile", BaseMethodHook.create());
    }
}
