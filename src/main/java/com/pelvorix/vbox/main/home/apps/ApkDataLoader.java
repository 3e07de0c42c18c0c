package com.pelvorix.vbox.main.home.apps;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bellevo.ui.inf.LibAppPluginOps;
import com.pelvorix.vbox.main.abs.ui.AsyncExecutor;
import com.pelvorix.vbox.main.database.PackageTables;
import com.pelvorix.vbox.main.home.models.ApkData;
import com.pelvorix.vbox.main.home.models.ApkDataLite;
import com.pelvorix.vbox.main.home.models.AppInfo;
import com.pelvorix.vbox.main.home.models.ScannedAppItem;
import com.pelvorix.vbox.parcel.EsInstallResult;
import com.pelvorix.vbox.parcel.EsInstalledApkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.multiple.MasterProgress;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;

/**
 * Loads the device's apps, the engine's clones and the recommend lists off the main thread. Every
 * promise resolves on the main thread, so its callbacks may touch views.
 */
public class ApkDataLoader implements AppService {

    private final Context context;
    private final DefaultDeferredManager deferredManager = new DefaultDeferredManager();

    public ApkDataLoader(Context context) {
        this.context = context;
    }

    /**
     * A system package other than Google's, which is not offered for cloning.
     */
    public static boolean shouldSkip(PackageInfo info) {
        return InstalledPackageCache.shouldSkip(info);
    }

    public static boolean isFiltered(PackageInfo info) {
        return shouldSkip(info);
    }

    public static boolean isFilteredPackage(PackageInfo info) {
        return shouldSkip(info);
    }

    public static boolean isExcluded(PackageInfo info) {
        return shouldSkip(info);
    }

    /**
     * The picker's rows for these device apps; packages not offered for cloning are left out.
     */
    public static List<ApkData> toApkDataList(Context context, List<PackageInfo> packages, boolean selected) {
        List<ApkData> apks = new ArrayList<>();
        for (PackageInfo info : packages) {
            ApkData apk = InstalledPackageCache.buildApkData(info, context.getPackageManager());
            if (apk != null) {
                apk.selected = selected;
                apk.packageInfo = info;
                apks.add(apk);
            }
        }
        return apks;
    }

    /**
     * The engine's clones for user 0, as tiles.
     */
    @Override
    public Promise<List<AppInfo>, Throwable, Void> loadApkList() {
        return AsyncExecutor.getInstance().when(() -> {
            List<AppInfo> apps = new ArrayList<>();
            for (EsInstalledApkInfo info : LibAppPluginOps.getInstalledApps(0)) {
                if (info.users.contains(0)) {
                    apps.add(new ScannedAppItem(context, info));
                }
            }
            return apps;
        });
    }

    public Promise<List<AppInfo>, Throwable, Void> loadVirtualApps() {
        return loadApkList();
    }

    public Promise<List<AppInfo>, Throwable, Void> loadApkData() {
        return loadApkList();
    }

    /**
     * The device's apps that may be cloned.
     */
    @Override
    public Promise<List<PackageInfo>, Throwable, Void> queryInstalledPackages(Context context) {
        return AsyncExecutor.getInstance().when(LibAppPluginOps::getOutsideInstalledApps);
    }

    public Promise<List<PackageInfo>, Throwable, Void> loadInstalledPackages() {
        return queryInstalledPackages(context);
    }

    /**
     * Every package on the device, system ones included.
     */
    @Override
    public Promise<List<PackageInfo>, Throwable, Void> queryAllPackages(Context context) {
        return AsyncExecutor.getInstance().when(LibAppPluginOps::getAllOutsideInstalledApps);
    }

    /**
     * The APK files in dir that can be cloned.
     */
    @Override
    public Promise<List<ApkData>, Throwable, Void> scanApkFiles(Context context, File dir) {
        return AsyncExecutor.getInstance().when(() -> {
            List<ApkData> apks = new ArrayList<>();
            for (PackageInfo info : LibAppPluginOps.findAndParseAPKsByPath(dir, null)) {
                ApkData apk = InstalledPackageCache.buildApkData(info, context.getPackageManager());
                if (apk != null) {
                    apks.add(apk);
                }
            }
            return apks;
        });
    }

    /**
     * The device app of that package; rejects when it is not installed or not offered.
     */
    @Override
    public Promise<ApkData, Throwable, Void> loadApkData(String packageName) {
        return AsyncExecutor.getInstance().when(() -> {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            ApkData apk = InstalledPackageCache.buildApkData(info, pm);
            if (apk == null) {
                throw new IllegalArgumentException(packageName);
            }
            apk.packageInfo = info;
            return apk;
        });
    }

    /**
     * Marks the clone as launched, or not, for the user given as flag.
     */
    @Override
    public boolean applyLaunchOption(AppInfo appInfo, int flag) {
        if (!LibAppPluginOps.isAppInstalledAsUser(flag, appInfo.getPackageName())) {
            return false;
        }
        LibAppPluginOps.setPackageLaunch(flag, appInfo.getPackageName(), true);
        return true;
    }

    /**
     * [0] the device's apps that may be cloned, [1] the recommend list's frequent packages,
     * [2] its other packages, [3] the apps to match the recommend list against.
     */
    @Override
    public Promise<MultipleResults, OneReject, MasterProgress> prepareAll(Context context) {
        return deferredManager.when(queryInstalledPackages(context), recommended("freq"),
                recommended("other"), queryAllPackages(context));
    }

    /**
     * [0] the device's apps that may be cloned, [1] the recommend list's frequent packages.
     */
    public Promise<MultipleResults, OneReject, MasterProgress> loadInstalledData(Context context) {
        return deferredManager.when(queryInstalledPackages(context), recommended("freq"));
    }

    /**
     * Forgets the recommended apps picked for the home grid and the device apps kept there for
     * the other runtime.
     */
    @Override
    public Promise<MultipleResults, OneReject, MasterProgress> clearAll(Context context) {
        return deferredManager.when(clearPrefs(context, "home_recommend_pkg"), clearPrefs(context, "home_64install_pkg"));
    }

    private Promise<Void, Throwable, Void> clearPrefs(Context context, String name) {
        return AsyncExecutor.getInstance().when(() -> {
            context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
        });
    }

    private Promise<Map<String, String>, Throwable, Void> recommended(String type) {
        return AsyncExecutor.getInstance().when(() -> PackageTables.queryPackageNamesByType(context, type));
    }

    /**
     * Nothing runs between calls: each load is its own task.
     */
    @Override
    public void stop() {
    }

    @Override
    public EsInstallResult installApk(ApkDataLite data) {
        return LibAppPluginOps.installPackage(data.label, 32);
    }

    public EsInstallResult install(ApkDataLite data) {
        return installApk(data);
    }

    public void uninstall(AppInfo app, int userId) {
        LibAppPluginOps.uninstallPackageAsUser(app.getPackageName(), userId);
    }
}
