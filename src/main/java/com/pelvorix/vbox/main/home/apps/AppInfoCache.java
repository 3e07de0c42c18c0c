/*
 * Caches a ScannedAppItem per package name in a process-wide singleton, building each item on
 * first request from the plugin layer's installed-app record. getAppInfo checks the map under its
 * lock and falls back to loadAppInfo, which stores the new item. evict drops an entry so the next
 * lookup rebuilds it. fetchAppInfo runs getAppInfo as an AsyncExecutor task and passes its result
 * to the callback.
 */
package com.pelvorix.vbox.main.home.apps;

import android.text.TextUtils;

import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.abs.ui.AsyncExecutor;
import com.pelvorix.vbox.main.callback.ResultCallback;
import com.pelvorix.vbox.main.home.models.ScannedAppItem;
import com.pelvorix.vbox.parcel.EsInstalledApkInfo;
import com.bellevo.ui.inf.LibAppPluginOps;

import java.util.HashMap;
import java.util.Map;

public class AppInfoCache {

    private static final AppInfoCache instance = new AppInfoCache();
    private final Map<String, ScannedAppItem> cache = new HashMap<>();

    public static AppInfoCache getInstance() {
        return instance;
    }

    /**
     * Returns null and caches nothing when the plugin layer has no record, so an unknown package
     * is queried again on every request.
     */
    private ScannedAppItem loadAppInfo(String pkg) {
        EsInstalledApkInfo installedAppInfo = LibAppPluginOps.getInstalledAppInfo(pkg, 0);
        if (installedAppInfo != null) {
            ScannedAppItem data = new ScannedAppItem(ESApplication.getInstance(), installedAppInfo);
            synchronized (cache) {
                cache.put(pkg, data);
            }
            return data;
        }
        return null;
    }

    public void evict(String pkg) {
        synchronized (cache) {
            cache.remove(pkg);
        }
    }

    public ScannedAppItem getAppInfo(String pkg) {
        // Null or empty package names return null without touching the map.
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }
        // The lock is held across the load, so concurrent requests wait for it; the nested lock in
        // loadAppInfo is reentrant.
        synchronized (cache) {
            ScannedAppItem scannedAppItem = cache.get(pkg);
            if (scannedAppItem == null) {
                scannedAppItem = loadAppInfo(pkg);
            }
            return scannedAppItem;
        }
    }

    public void fetchAppInfo(String pkg, ResultCallback<ScannedAppItem> callback) {
        AsyncExecutor.getInstance().when(() -> getAppInfo(pkg))
                .done(callback::onResult);
    }
}
