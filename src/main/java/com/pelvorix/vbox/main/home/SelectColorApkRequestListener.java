/*
 * Handles the result of a clone install started from the color-theme picker. It tells the activity
 * the install ended and marks the shortcut guide when the installed package is the one the guide
 * waits for. On a receiver-limit error it stops with a toast. Otherwise it clears the package from
 * two pending stores, broadcasts it and opens the themed start. AppInfoCache supplies the AppInfo,
 * and without a cache entry the broadcast, cleanup and themed start are skipped.
 */
package com.pelvorix.vbox.main.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.cms.ExecutorHelper;
import com.pelvorix.vbox.main.home.apps.AppInfoCache;
import com.pelvorix.vbox.main.home.models.AppInfo;
import com.pelvorix.vbox.main.home.models.VipModule;
import com.pelvorix.vbox.main.util.PrefsManager;
import com.bellevo.ui.inf.LibAppPluginOps;

/**
 * This is the install callback for SelectColorLaunchActivity. onInstallComplete and sendPackageBroadcast
 * are posted to the main thread through ExecutorHelper.postMain.
 */
class SelectColorApkRequestListener implements LibAppPluginOps.ApkRequestListener {
    
    /**
     * Activity that receives the posted callbacks and provides the preferences; vipModule is
     * passed through to goToShareOrUnlock.
     */
    final SelectColorLaunchActivity activity;
    final VipModule vipModule;
    
    SelectColorApkRequestListener(SelectColorLaunchActivity activity, VipModule vipModule) {
        this.activity = activity;
        this.vipModule = vipModule;
    }
    
    @Override
    public void onRequestInstall(String from, String packageName, boolean succeeds, 
            boolean outOfMemory, String errorMessage) {
        // Posted first for every result, success or failure, so onInstallComplete is queued before
        // any other handling.
        ExecutorHelper.getInstance().postMain(() -> activity.onInstallComplete());
        if(succeeds) {
            String guideShortcutAppName = activity.getSharedPreferences(
                        "showguide_result", 0)
                        .getString("shortcut_name", "");
            if(!TextUtils.isEmpty(guideShortcutAppName) && guideShortcutAppName.equals(packageName)) {
                PrefsManager.getInstance().put("show_create_shortcut_guide", true);
            }
        }

        // The receiver-limit toast applies only when outOfMemory is false and the message contains
        // receiver sum. It returns before the cache lookup, so no broadcast, preference cleanup or
        // themed start follows.
        if(!outOfMemory) {
            if(errorMessage != null && errorMessage.contains("receiver sum")) {
                ExecutorHelper.getInstance().postMain(() -> 
                        Toast.makeText(activity, R.string.clone_app_beyond_limit, Toast.LENGTH_LONG)
                        .show());
                return;
            }
        }

        AppInfo addApp = AppInfoCache.getInstance().getAppInfo(packageName);
        // com.google.android.play.games is excluded from the broadcast and from removal in
        // home_recommend_pkg and home_64install_pkg.
        if(addApp != null && !packageName.equals("com.google.android.play.games")) {
            ExecutorHelper.getInstance().postMain(() -> activity.sendPackageBroadcast(addApp));
            SharedPreferences preferences = activity.getSharedPreferences(
                                            "home_recommend_pkg", 
                                            Context.MODE_PRIVATE);
            preferences.edit().remove(addApp.getPackageName()).commit();
            preferences = activity.getSharedPreferences(
                                            "home_64install_pkg", 
                                            Context.MODE_PRIVATE);
            preferences.edit().remove(addApp.getPackageName()).commit();
        }

        // This runs only if the install succeeded and the cache knows the app, the play-games
        // package included: the new clone opens with the picked theme.
        if(succeeds && addApp != null) {
            activity.goToShareOrUnlock(false, vipModule);
        }
    }
    
    @Override
    public void onRequestUninstall(String requestFrom) {
        // Uninstall requests are only logged.
        EsLog.d(activity.TAG, "onRequestUninstall: " + requestFrom);
    }
}
