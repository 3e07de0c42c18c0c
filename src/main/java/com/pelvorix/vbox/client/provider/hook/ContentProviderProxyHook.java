/*
 * Wraps a content provider binder so that each listed provider call goes through a
 * ProviderCallInterceptor tied to one fixed authority string. Before every intercepted call, the
 * interceptor overwrites the leading string argument with that authority. For query, it first runs
 * the call once as a probe, so a failing query yields a null result instead of an exception. Any
 * further hooking is left to BaseMethodHook.beforeCall, which the interceptor calls last.
 */
package com.pelvorix.vbox.client.provider.hook;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.IInterface;

import com.pelvorix.vbox.client.provider.base.BaseHookedService;
import com.pelvorix.vbox.helper.utils.FeatureFlags;

import java.lang.reflect.Method;

class ContentProviderProxyHook extends BaseHookedService {
    public static final String SERVICE_NAME = "ContentProvider";
    /**
     * Set once by the constructor and written into args[0] of each intercepted call.
     */
    private String authority;

    @Override
    protected boolean isEnabled() {
        return true;
    }

    public ContentProviderProxyHook(Context hostContext, IInterface vox, String authority) {
        super(hostContext, vox, SERVICE_NAME);
        this.authority = authority;
    }

    @Override
    protected void initHooks() {
        // Each method name gets its own interceptor instance; all of them behave the same and
        // share only the outer authority.
        this.hooks.put("query", new ProviderCallInterceptor());
        this.hooks.put("insert", new ProviderCallInterceptor());
        this.hooks.put("bulkInsert", new ProviderCallInterceptor());
        this.hooks.put("delete", new ProviderCallInterceptor());
        this.hooks.put("update", new ProviderCallInterceptor());
        this.hooks.put("openFile", new ProviderCallInterceptor());
        this.hooks.put("openAssetFile", new ProviderCallInterceptor());
        this.hooks.put("applyBatch", new ProviderCallInterceptor());
        if (Build.VERSION.SDK_INT >= 18) {
            this.hooks.put("call", new ProviderCallInterceptor());
        }
        this.hooks.put("canonicalize", new ProviderCallInterceptor());
        this.hooks.put("uncanonicalize", new ProviderCallInterceptor());
        this.hooks.put("openTypedAssetFile", new ProviderCallInterceptor());
        // refresh is intercepted only when the feature flag is on; otherwise that name has no
        // entry.
        if (FeatureFlags.isRefreshEnabled()) {
            this.hooks.put("refresh", new ProviderCallInterceptor());
        }
    }

    private class ProviderCallInterceptor extends BaseMethodHook {
        private ProviderCallInterceptor() {
        }

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, Context context) {
            // The first argument is the calling package; replace it with the provider authority.
            if (args != null && args.length > 0 && (args[0] == null || (args[0] instanceof String))) {
                // A first argument of any other type is left alone, as is a null or empty args
                // array.
                args[0] = ContentProviderProxyHook.this.authority;
            }
            // query is invoked once here as a probe. If it throws, null is returned and the real
            // call is skipped. On success, its result is closed and the call runs again through
            // the normal path.
            if ("query".equals(method.getName())) {
                try {
                    // The probe runs with args already carrying the authority, exactly as the real
                    // call will.
                    Object probe = method.invoke(who, args);
                    if (probe instanceof Cursor) {
                        ((Cursor) probe).close();
                    }
                } catch (Exception e) {
                    // Returning true after setResult signals that the null result replaces the
                    // real call.
                    setResult(null);
                    return true;
                }
            }
            return super.beforeCall(who, method, args, context);
        }
    }
}
