/*
 * Installs a batch of APK entries into the plugin engine on a background thread and drives the
 * InstallLoadingDialog it shares with PrivacySpaceTowActivity. run sorts each entry by runtime.
 * Entries the engine can take go into an ordered map from label to flags. Entries with no usable
 * runtime are recorded in the 64-bit install preferences instead. The map goes to
 * LibAppPluginOps.installPackages, whose listener reports each result, and most dialog work is
 * posted to the main thread through ExecutorHelper. The activity's reloadApps, removeApp,
 * reportAddSuccess and launchApp are called back as results arrive. The task must be started with
 * start(), as startInstallTask does.
 */
package com.pelvorix.vbox.main.lock;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.cms.ExecutorHelper;
import com.pelvorix.vbox.main.home.models.ApkDataLite;
import com.pelvorix.vbox.main.home.models.InstalledAppInfo;
import com.pelvorix.vbox.main.home.apps.AppInfoCache;
import com.pelvorix.vbox.main.util.PackageUtils;
import com.bellevo.ui.inf.LibAppPluginOps;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * A one-shot thread whose constructor only stores its inputs, with all work in run. apkList is a
 * raw List that run casts to List<ApkDataLite>, so any other element type fails there with
 * ClassCastException.
 */
class InstallTask extends Thread {
    final PrivacySpaceTowActivity activity;
    final List apkList;
    final int flags;
    final boolean launchAfterInstall;

    InstallTask(PrivacySpaceTowActivity activity, List apkList, int flags, boolean launchAfterInstall) {
        super();
        this.activity = activity;
        this.apkList = apkList;
        this.flags = flags;
        this.launchAfterInstall = launchAfterInstall;
    }

    @Override
    public void run() {
        // Thread.run does nothing here, because no Runnable target was passed to super().
        super.run();
        // Keyed by label, so two entries with the same label keep only the later flags.
        // LinkedHashMap keeps the insertion order for the engine.
        LinkedHashMap<String, Integer> installMap = new LinkedHashMap<>();
        PackageManager pm = activity.getPackageManager();
        for (ApkDataLite apkData : (List<ApkDataLite>) apkList) {
            // Entries for which the engine already returns installed info for user 0 are skipped
            // and get no progress step.
            if (LibAppPluginOps.getInstalledAppInfo(apkData.path, 0) != null)
                continue;

            // Bit 0x80 is added to every queued entry; with the 32 passed by the activity, this
            // gives 160.
            int appFlags = flags | 0x80;
            if (LibAppPluginOps.engineEnabled()) {
                // There are three outcomes when the engine is enabled. Same runtime gives the
                // plain flags. No same runtime but checkX32Exist true reaches the outer else and
                // adds 0x400 (160 | 0x400 = 1184). Neither reaches the recording branch below.
                if (LibAppPluginOps.hasSameRuntime(apkData.path) || !LibAppPluginOps.checkX32Exist()) {
                    if (LibAppPluginOps.checkX32Exist() || LibAppPluginOps.hasSameRuntime(apkData.path)) {
                        installMap.put(apkData.label, appFlags);
                    } else {
                        // No runtime for this app: remember it for the 64-bit engine install list
                        InstalledAppInfo installedAppInfo = new InstalledAppInfo();
                        // When this returns null, the preferences are left unchanged, but the
                        // progress step below is still posted.
                        PackageInfo packageInfo = PackageUtils.getPackageInfo(activity.getContext(), apkData.path, 0);
                        if (packageInfo != null) {
                            installedAppInfo.icon = packageInfo.applicationInfo.loadIcon(pm);
                            installedAppInfo.name = packageInfo.applicationInfo.loadLabel(pm).toString();
                            installedAppInfo.packageName = packageInfo.packageName;
                            installedAppInfo.packageInfo = packageInfo;
                            // The package is marked in home_64install_pkg and dropped from
                            // home_recommend_pkg.
                            activity.getSharedPreferences("home_64install_pkg", Context.MODE_PRIVATE).edit().putString(installedAppInfo.packageName, installedAppInfo.packageName).apply();
                            activity.getSharedPreferences("home_recommend_pkg", Context.MODE_PRIVATE).edit().remove(installedAppInfo.packageName).apply();
                        }
                        ExecutorHelper.getInstance().postMain(new Runnable() {
                            @Override
                            public void run() {
                                activity.loadingDialog.advanceProgress();
                            }
                        });
                    }
                } else {
                    installMap.put(apkData.label, appFlags | 0x400);
                }
            } else {
                // With the engine disabled, entries without the same runtime are neither queued
                // nor recorded, and they get no progress step.
                if (LibAppPluginOps.hasSameRuntime(apkData.path)) {
                    installMap.put(apkData.label, appFlags);
                }
            }
        }
        // With nothing queued, no success callback will close the dialog, so the list is reloaded
        // and the dialog dismissed here.
        if (installMap.size() == 0) {
            ExecutorHelper.getInstance().postMain(new Runnable() {
                @Override
                public void run() {
                    activity.reloadApps();
                    activity.loadingDialog.dismiss();
                }
            });
        }
        LibAppPluginOps.installPackages(installMap, new LibAppPluginOps.ApkRequestListener() {
            @Override
            public void onRequestInstall(String path, String pkg, boolean success, boolean needNextUser, String msg) {
                // The engine reports success third, and fourth whether another user's install of
                // the package follows.
                boolean finished = !needNextUser;
                // Only the last callback for a package reloads the list and closes the dialog, and
                // only on success. The destroyed check keeps a finished activity's dialog
                // untouched.
                if (finished) {
                    if (success) {
                        ExecutorHelper.getInstance().postMain(new Runnable() {
                            @Override
                            public void run() {
                                activity.reloadApps();
                                if (!activity.isDestroyed()) {
                                    activity.loadingDialog.dismiss();
                                }
                            }
                        });
                    }
                }
                if (!success) {
                    // A failure whose message mentions the receiver limit removes the package from
                    // the locked set, shows the limit toast and closes the dialog. The return then
                    // skips the progress step and the launch; other failures fall through.
                    if (msg != null && msg.contains("receiver sum")) {
                        ExecutorHelper.getInstance().postMain(new Runnable() {
                            @Override
                            public void run() {
                                activity.removeApp(pkg);
                                Toast.makeText(activity, R.string.clone_app_beyond_limit, Toast.LENGTH_LONG).show();
                            }
                        });
                        if (activity.loadingDialog != null) {
                            activity.loadingDialog.dismiss();
                        }
                        return;
                    }
                } else {
                    // Reported on every successful callback, including ones that are not the last
                    // for the package.
                    activity.reportAddSuccess(pkg);
                }

                // This cache lookup gates both the progress step and the launch; without a cached
                // entry, neither happens.
                com.pelvorix.vbox.main.home.models.AppInfo appInfo = AppInfoCache.getInstance().getAppInfo(pkg);
                if (appInfo != null) {
                    // One fixed package is left out of the progress step and the preference
                    // cleanup.
                    if (!pkg.equals("com.google.android.play.games")) {
                        ExecutorHelper.getInstance().postMain(() -> activity.loadingDialog.advanceProgress());
                        activity.getSharedPreferences("home_recommend_pkg", Context.MODE_PRIVATE).edit().remove(appInfo.getPackageName()).apply();
                        activity.getSharedPreferences("home_64install_pkg", Context.MODE_PRIVATE).edit().remove(appInfo.getPackageName()).apply();
                    }
                }
                // Launch happens on the last callback when a cached entry exists and
                // launchAfterInstall is set, as it is from installApp. A failure other than the
                // receiver limit does not prevent it.
                if (finished && appInfo != null) {
                    if (launchAfterInstall) {
                        activity.launchApp(appInfo, false);
                    }
                }
            }

            // This task ignores uninstall notices.
            @Override
            public void onRequestUninstall(String pkg) {

            }
        });
    }
}
