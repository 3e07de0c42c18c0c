/*
 * Keeps a static list of installed packages and a map of soft-referenced ApkData keyed by package
 * name, kept current by a package broadcast receiver. getInstance creates the singleton and
 * registers that receiver for added, removed and replaced packages. The receiver ignores the host
 * and ignored packages, then calls addPackage or removePackage, which update the list and the map.
 * buildApkData turns a PackageInfo into an ApkData, and loadInstalledApps fills the list from the
 * plugin layer and caches each built item. Because map values are soft references, getApkData can
 * return null after the collector reclaims an entry.
 */
package com.pelvorix.vbox.main.home.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pelvorix.vbox.client.compat.gms.ClientConstants;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.home.models.ApkData;
import com.pelvorix.vbox.parcel.EsInstalledApkInfo;
import com.bellevo.ui.inf.LibAppPluginOps;
import com.bellevo.ui.inf.LibGmsSupport;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstalledPackageCache {
    /**
     * Null until loadInstalledApps assigns it; while null, removePackage does nothing and
     * addPackage only updates the map.
     */
    public static List<PackageInfo> installedPackages;
    private static InstalledPackageCache instance = null;
    //缓存apk解析数据
    private static Map<String, SoftReference<ApkData>> apkCache;

    private InstalledPackageCache() {}

    /**
     * When the list is loaded and already holds the package, this returns before building ApkData,
     * so a replaced package keeps its earlier map entry. An unknown package name only prints the
     * exception.
     */
    private static void addPackage(String pkgName) {
        try {
            PackageInfo installedPackage = ESApplication.getInstance().getPackageManager().getPackageInfo(pkgName, 0);
            if (installedPackages != null) {
                for (PackageInfo packageInfo : installedPackages) {
                    if (packageInfo.packageName.equals(pkgName)) {
                        return;
                    }
                }
                installedPackages.add(installedPackage);
            }
            ApkData apkdata = buildApkData(installedPackage, ESApplication.getInstance().getPackageManager());
            synchronized (instance) {
                if (apkCache != null && apkdata != null) {
                    apkCache.put(pkgName, new SoftReference<>(apkdata));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static void removePackage(String pkgName) {
        List<PackageInfo> packages = InstalledPackageCache.installedPackages;
        if (packages != null) {
            synchronized (packages) {
                for (PackageInfo packageInfo : installedPackages) {
                    if (packageInfo.packageName.equals(pkgName)) {
                        installedPackages.remove(packageInfo);
                        // Breaking right after the removal stops the for-each from advancing over
                        // the modified list, which would throw ConcurrentModificationException.
                        break;
                    }
                }
            }
            synchronized (instance) {
                if (apkCache != null) {
                    apkCache.remove(pkgName);
                }
            }
        }
    }

    private static BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getData() != null) {
                // For a package: data URI the scheme-specific part is the package name.
                String pkgName = intent.getData().getSchemeSpecificPart();
                if (LibAppPluginOps.getHostPkg().equals(pkgName)
                        || LibAppPluginOps.isIgnorePkg(pkgName)) {
                    return;
                }
                if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                    removePackage(pkgName);

                } else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                    addPackage(pkgName);
                } else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
                    addPackage(pkgName);
                }
            }
        }
    };

    public List<PackageInfo> getInstalledPackages() {
        return installedPackages;
    }

    /**
     * Returns null for the host package, for packages shouldSkip rejects, and when neither source
     * path is set; publicSourceDir is preferred over sourceDir. installFlags is set to the number
     * of users in the plugin layer's record and left unset when there is no record.
     */
    static ApkData buildApkData(PackageInfo packageInfo, PackageManager pm) {
        String pkg = packageInfo.packageName;
        if (LibAppPluginOps.getHostPkg().equals(pkg) || shouldSkip(packageInfo)) {
            return null;
        }
        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
        String apkPath = applicationInfo.publicSourceDir == null ? applicationInfo.sourceDir
                : applicationInfo.publicSourceDir;
        if (apkPath == null) {
            return null;
        }

        ApkData apkData = new ApkData();
        apkData.packageName = packageInfo.packageName;
        apkData.selected = true;
        apkData.apkPath = apkPath;
        apkData.icon = applicationInfo.loadIcon(pm);
        apkData.label = applicationInfo.loadLabel(pm);

        EsInstalledApkInfo installedAppInfo = LibAppPluginOps.getInstalledAppInfo(packageInfo.packageName,
                0);
        if (installedAppInfo != null) {
            apkData.installFlags = installedAppInfo.getInstalledUsers().length;
        }
        return apkData;
    }

    public static InstalledPackageCache getInstance() {
        // The outer test also passes while installedPackages is null, but the inner test creates
        // the instance and registers the receiver only once.
        if (instance == null || installedPackages == null) {
            synchronized (InstalledPackageCache.class) {

                if (instance == null) {
                    instance = new InstalledPackageCache();
                    IntentFilter filterInstalled = new IntentFilter();
                    filterInstalled.addAction(Intent.ACTION_PACKAGE_REMOVED);
                    filterInstalled.addAction(Intent.ACTION_PACKAGE_ADDED);
                    filterInstalled.addAction(Intent.ACTION_PACKAGE_REPLACED);
                    // Package broadcasts carry a package: data URI, so without this scheme the
                    // filter would match none of them.
                    filterInstalled.addDataScheme("package");
                    ESApplication.getInstance()
                            .registerReceiver(InstalledPackageCache.receiver,
                                    filterInstalled);
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the list with the result of getOutsideRealInstalledApps, then builds and caches
     * ApkData for each package buildApkData accepts; a null result leaves the map untouched.
     */
    private static void loadInstalledApps() {
        installedPackages = LibAppPluginOps.getOutsideRealInstalledApps();
        PackageManager pm = ESApplication.getInstance().getPackageManager();
        if (installedPackages == null) {
            return;
        }
        for (PackageInfo packageInfo : installedPackages) {
            ApkData apkData = buildApkData(packageInfo, pm);
            if (apkData != null) {
                InstalledPackageCache.getInstance().cacheApkData(apkData);
            }
        }
    }

    // 被忽略且不属于GMS相关的应用。
    static boolean shouldSkip(PackageInfo pkgInfo) {
        return ClientConstants.isIgnored(pkgInfo.applicationInfo)
                && !LibGmsSupport.isGmsFamilyPackage(pkgInfo.packageName);
    }

    /**
     * Creates the map on first use; a later entry for the same package replaces the earlier one.
     * Locks the instance, the same monitor the static helpers use.
     */
    public synchronized void cacheApkData(ApkData data) {
        if (apkCache == null) {
            apkCache = new HashMap<>();
        }
        apkCache.put(data.packageName, new SoftReference<>(data));
        EsLog.e("put..", " pkg:" + apkCache.get(data.packageName).get().packageName);
    }

    /**
     * Returns null when the map is absent, the package has no entry, or its soft reference was
     * cleared.
     */
    public synchronized ApkData getApkData(String pkg) {
        if (apkCache != null) {
            SoftReference<ApkData> ref = apkCache.get(pkg);
            if (ref != null) {
                return ref.get();
            }
        }
        return null;
    }

}
