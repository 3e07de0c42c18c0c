/*
 * Sorts a batch of APKs on a background thread into those the engine installs and those kept as
 * device apps, then passes the installable ones to the engine with an InstallListener. Each APK's
 * flags combine the presenter-supplied base flags with fixed bits. APKs for which hasSameRuntime
 * and checkX32Exist are both false are recorded in "home_64install_pkg" and shown on the main
 * thread through UpdateItemRunnable.
 */
package com.pelvorix.vbox.main.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pelvorix.vbox.main.cms.ExecutorHelper;
import com.pelvorix.vbox.main.home.models.ApkDataLite;
import com.pelvorix.vbox.main.home.models.InstalledAppInfo;
import com.pelvorix.vbox.main.util.PackageUtils;
import com.bellevo.ui.inf.LibAppPluginOps;

import java.util.LinkedHashMap;
import java.util.List;

class InstallThread extends Thread {

    final HomeAppPresenter presenter;
    /**
     * A raw list; run casts each element to ApkDataLite.
     */
    final List apks;
    /**
     * Base flags, taken from the userId argument of loadApps.
     */
    final int flags;
    /**
     * enable and darkMode are read by InstallListener to decide whether, and which entry, to
     * launch after a success.
     */
    final boolean enable;
    final boolean darkMode;

    InstallThread(HomeAppPresenter presenter, List apks, int flags, boolean enable, boolean darkMode) {
        this.presenter = presenter;
        this.apks = apks;
        this.flags = flags;
        this.enable = enable;
        this.darkMode = darkMode;
    }

    @Override
    public void run() {
        super.run();
        LinkedHashMap<String, Integer> apkLists = new LinkedHashMap<>();
        PackageManager packageManager = presenter.activity.getPackageManager();
        for (ApkDataLite apk : (List<ApkDataLite>) apks) {
            // Adds bit 0x80 to the base flags: base 0 gives 0x80, and the branch just below then
            // sends 0x480.
            int flags = this.flags | 0x80;
            if (LibAppPluginOps.engineEnabled()) {
                if (!LibAppPluginOps.hasSameRuntime(apk.path) && LibAppPluginOps.checkX32Exist()) {


                    // Keyed by apk.label; a repeated label replaces the earlier value but keeps
                    // its original position in the map.
                    apkLists.put(apk.label, flags | 0x400);

                } else {
                    // Runtime mismatch without x32 support: the APK is not sent to the engine and
                    // is kept as a device app instead.
                    if (!LibAppPluginOps.checkX32Exist() && !LibAppPluginOps.hasSameRuntime(apk.path)) {
                        InstalledAppInfo installedApp = new InstalledAppInfo();

                        PackageInfo packageInfo = PackageUtils.getPackageInfo(presenter.activity, apk.path, 0);

                        if (packageInfo != null) {
                            installedApp.icon = packageInfo.applicationInfo.loadIcon(packageManager);
                            installedApp.name = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                            installedApp.packageName = packageInfo.packageName;
                            installedApp.packageInfo = packageInfo;


                            SharedPreferences appList = presenter.activity.getSharedPreferences("home_64install_pkg", Context
                                    .MODE_PRIVATE);
                            appList.edit().putString(installedApp.packageName, installedApp.packageName).commit();

                            SharedPreferences recommendPkgList = presenter.activity.getSharedPreferences("home_recommend_pkg", Context
                                    .MODE_PRIVATE);
                            recommendPkgList.edit().remove(installedApp.packageName).commit();

                        }
                        // Posted even when packageInfo was null, in which case the item has none
                        // of its fields filled.
                        ExecutorHelper.getInstance().postMain(new UpdateItemRunnable(this, installedApp));

                    } else {
                        apkLists.put(apk.label, flags);

                    }
                }
            } else {
                // With the engine off, only same-runtime APKs are queued; the rest are dropped
                // without a device-app entry.
                if (LibAppPluginOps
                        .hasSameRuntime(apk.path)) {
                    apkLists.put(apk.label, flags);
                }
            }

        }

        // When nothing was queued, the progress UI is closed here, and installPackages is still
        // called with the empty map.
        if (apkLists.size() == 0) {
            ExecutorHelper.getInstance().postMain(presenter.view::hideInstallProgress);
            ExecutorHelper.getInstance().postMain(presenter.view::showEmptyState);
        }
        LibAppPluginOps.installPackages(apkLists, new InstallListener(this));
    }
}
