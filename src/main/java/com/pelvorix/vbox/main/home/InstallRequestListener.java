/*
 * Handles install and uninstall requests from the plugin library for StickerModuleActivity. On a
 * first install it closes the install dialog on the main thread and, if the package matches the
 * saved shortcut target, sets the flag for the shortcut guide. A hint containing "receiver sum"
 * without abort shows the clone-limit toast and stops there. Otherwise a cached app other than
 * Play Games triggers a refresh broadcast and is removed from two preference lists, and a first
 * install of a cached app then launches loading for the module.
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

class InstallRequestListener implements LibAppPluginOps.ApkRequestListener {
    final StickerModuleActivity activity;
    final VipModule module;
    final boolean fromMain;

    InstallRequestListener(StickerModuleActivity act, VipModule m, boolean f) {
        activity = act;
        module = m;
        fromMain = f;
    }

    @Override
    public void onRequestInstall(String packagePath, String packageName, boolean firstInstall, boolean abort, String hint) {
        if (firstInstall) {
            // Dismissing the dialog is posted to the main thread, where dialog work has to happen.
            ExecutorHelper.getInstance().postMain(() -> activity.dismissInstallDialog());
            SharedPreferences sharedPreferences =  activity.getSharedPreferences("showguide_result", Context.MODE_PRIVATE);
            String addShortcutPackageName = sharedPreferences.getString("shortcut_name", "");
            // An empty stored name never passes this check, so the guide flag is set only when
            // this package was saved under shortcut_name.
            if (!TextUtils.isEmpty(addShortcutPackageName) && addShortcutPackageName.equals(packageName)) {
                PrefsManager.getInstance().put("show_create_shortcut_guide", true);
            }
        }
        // The clone limit has been reached
        if (!abort && hint != null && hint.contains("receiver sum")) {
            ExecutorHelper.getInstance().postMain(() -> Toast.makeText(activity, R.string.clone_app_beyond_limit, Toast.LENGTH_LONG).show());
            // Returning here skips both the refresh and launchLoading, even on a first install.
            return;
        }
        AppInfo appInfo = AppInfoCache.getInstance().getAppInfo(packageName);
        if (appInfo != null && !packageName.equals("com.google.android.play.games")) {
            ExecutorHelper.getInstance().postMain(() -> activity.sendRefreshBroadcast(appInfo));
            // These preference removals run on the calling thread, unlike the posted broadcast;
            // apply writes them to disk asynchronously.
            activity.getSharedPreferences("home_recommend_pkg", 0).edit().remove(appInfo.getPackageName()).apply();
            activity.getSharedPreferences("home_64install_pkg", 0).edit().remove(appInfo.getPackageName()).apply();
        }

        if (firstInstall && appInfo != null) {
            activity.launchLoading(module, fromMain);
        }

    }

    @Override
    public void onRequestUninstall(String packageName) {
        EsLog.d(activity.TAG, "onRequestUninstall: " + packageName);
    }
}
