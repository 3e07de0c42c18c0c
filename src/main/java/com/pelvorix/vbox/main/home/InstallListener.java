/*
 * Receives the engine's per-package install results for a batch started by InstallThread and
 * updates the home screen through the thread's presenter. On success it hides progress, sets
 * one-time new-user and shortcut-guide flags, and drops the package from the recommended and
 * device-only preference lists so it shows as an engine app. It can also launch the app at once
 * when the batch carried the enable flag. A "receiver sum" error stops processing with a limit
 * toast.
 */
package com.pelvorix.vbox.main.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import tracking.events.EventTracker;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.cms.ExecutorHelper;
import com.pelvorix.vbox.main.home.advert.AppIndexManager;
import com.pelvorix.vbox.main.home.apps.AppInfoCache;
import com.pelvorix.vbox.main.home.models.AppInfo;
import com.pelvorix.vbox.main.util.PrefsManager;
import com.pelvorix.vbox.main.util.UserStateUtils;
import com.bellevo.ui.inf.LibAppPluginOps;

class InstallListener implements LibAppPluginOps.ApkRequestListener {
    final InstallThread thread;

    InstallListener(InstallThread installThread) {
        thread = installThread;
    }

    @Override
    public void onRequestInstall(String fromPackageName, String toPackageName, boolean succeed, boolean needNextUser, String errorPkg) {
        if (succeed) {
            // View changes here go through postMain, while showMessage and setAppEnabled further
            // down are called directly on the callback's thread.
            ExecutorHelper.getInstance().postMain(thread.presenter.view::hideInstallProgress);
            ExecutorHelper.getInstance().postMain(thread.presenter.view::showEmptyState);
            // The event guard sets the VIP red-point flag only once, and only for new users.
            if (UserStateUtils.isNewUser(thread.presenter.activity) && !EventTracker.hasEvent("newuser_show_redpoint")) {
                EventTracker.recordEvent("newuser_show_redpoint");
                PrefsManager.getPrefs().set("show_vippage_redpoint", true);
            }

            SharedPreferences appList = thread.presenter.activity.getSharedPreferences("showguide_result", Context
                    .MODE_PRIVATE);
            String shortcutName = appList.getString("shortcut_name", "");
            if (!TextUtils.isEmpty(shortcutName) && shortcutName.equals(toPackageName)) {
                PrefsManager.getPrefs().set("show_create_shortcut_guide", true);
            }
        }
        // Checked even when succeed is true. On a match nothing below runs, so the app is neither
        // shown nor launched.
        if (!needNextUser && errorPkg != null && errorPkg.contains("receiver sum")) {


            ExecutorHelper.getInstance().postMain(() -> Toast.makeText(thread.presenter.activity, R.string.clone_app_beyond_limit, Toast.LENGTH_LONG).show());
            return;
        }

        AppInfo appInfo = AppInfoCache.getInstance().getAppInfo(toPackageName);
        // The Play Games package is never shown as added, though a success for it is still
        // reported and can still launch below.
        if (appInfo != null && !toPackageName.equals("com.google.android.play.games")) {
            ExecutorHelper.getInstance().postMain(() -> thread.presenter.view.showAppAdded(appInfo));

            SharedPreferences appList = thread.presenter.activity.getSharedPreferences("home_recommend_pkg", Context
                    .MODE_PRIVATE);
            appList.edit().remove(appInfo.getPackageName()).commit();

            SharedPreferences installList = thread.presenter.activity.getSharedPreferences("home_64install_pkg",
                    Context
                            .MODE_PRIVATE);
            installList.edit().remove(appInfo.getPackageName()).commit();


        }

        if (succeed && appInfo != null) {

            thread.presenter.view.showMessage(toPackageName);

            if (thread.enable) {


                // With darkMode set, the dark-mode entry from AppIndexManager is launched instead
                // of the installed app.
                if (thread.darkMode) {
                    thread.presenter.setAppEnabled(AppIndexManager.getInstance().getDarkModeItem(), thread.enable);
                } else {
                    thread.presenter.setAppEnabled(appInfo, thread.enable);
                }
            }
        }
    }

    @Override
    public void onRequestUninstall(String pkg) {

    }
}
