/*
 * Builds the app list for the home view from three sources: package names stored as keys in the
 * home_recommend_pkg preferences, those stored as keys in home_64install_pkg, and the result of
 * ApkDataLoader. Each package from preferences is resolved through PackageUtils, skipped when it
 * can't be found, and given a sort index from the HOME_APP_INDEX preferences. start and loadData
 * both lead to loadAllApps, which merges the sources, drops packages locked in AppLockPreferences
 * and hands the list to the view.
 */
package com.pelvorix.vbox.main.home;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.home.advert.AppIndexManager;
import com.pelvorix.vbox.main.home.apps.ApkDataLoader;
import com.pelvorix.vbox.main.home.models.AppInfo;
import com.pelvorix.vbox.main.home.models.HotItem;
import com.pelvorix.vbox.main.home.models.InstalledAppInfo;
import com.pelvorix.vbox.main.lock.AppLockPreferences;
import com.pelvorix.vbox.main.util.PackageUtils;
import com.bellevo.ui.inf.LibAppPluginOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InstallListPresenter implements HomeContract.Presenter {
    private HomeContract.View view;
    private ApkDataLoader appLoader;
    private Activity activity;

    /**
     * Registers itself with the view, so the view can call start right after constructing the
     * presenter.
     */
    public InstallListPresenter(HomeContract.View view) {
        this.view = view;
        this.activity = view.getActivity();
        this.appLoader = new ApkDataLoader(activity);
        this.view.setPresenter(this);
    }

    private void loadInstalledApps(List<AppInfo> apps) {
        PackageManager pm = activity.getPackageManager();
        Map<String, InstalledAppInfo> recentPkgMap = new LinkedHashMap<>();
        SharedPreferences pref = activity.getSharedPreferences("home_64install_pkg", Context.MODE_PRIVATE);
        // Only the keys of home_64install_pkg are used; their values are ignored.
        Map<String, Object> pkg64 = (Map<String, Object>) pref.getAll();
        if (pkg64 != null && pkg64.size() > 0) {
            Set<Map.Entry<String, Object>> entries = pkg64.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                String pkgName = entry.getKey();
                InstalledAppInfo info = new InstalledAppInfo();
                PackageInfo packageInfo = PackageUtils.getPackageInfo(activity, pkgName, 0);
                if (packageInfo != null) {
                    SharedPreferences enginePref = activity.getSharedPreferences("HOME_APP_INDEX", Context.MODE_PRIVATE);
                    String indexValue = enginePref.getString(pkgName, "");
                    // The index is stored as a string. An empty or missing value leaves sortIndex
                    // at its default, and a non-numeric one makes parseInt throw.
                    if (!TextUtils.isEmpty(indexValue)) {
                        info.sortIndex = Integer.parseInt(indexValue);
                    }
                    info.icon = packageInfo.applicationInfo.loadIcon(pm);
                    info.name = packageInfo.applicationInfo.loadLabel(pm).toString();
                    info.packageName = packageInfo.packageName;
                    info.packageInfo = packageInfo;
                    apps.add(info);
                }
            }
        }
    }

    private void loadRecommendApps(List<AppInfo> apps) {
        Map<String, HotItem> recommendPkgMap = new LinkedHashMap<>();
        PackageManager pm = activity.getPackageManager();
        SharedPreferences pref = activity.getSharedPreferences("home_recommend_pkg", Context.MODE_PRIVATE);
        Map<String, Object> recommendPkg = (Map<String, Object>) pref.getAll();
        if (recommendPkg != null && recommendPkg.size() > 0) {
            Set<Map.Entry<String, Object>> entries = recommendPkg.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                String pkgName = entry.getKey();
                HotItem hotAppInfo = new HotItem();
                PackageInfo packageInfo = PackageUtils.getPackageInfo(activity, pkgName, 0);
                if (packageInfo != null) {
                    SharedPreferences enginePref = activity.getSharedPreferences("HOME_APP_INDEX", Context.MODE_PRIVATE);
                    String indexValue = enginePref.getString(pkgName, "");
                    if (!TextUtils.isEmpty(indexValue)) {
                        hotAppInfo.sortIndex = Integer.parseInt(indexValue);
                    }
                    hotAppInfo.icon = packageInfo.applicationInfo.loadIcon(pm);
                    hotAppInfo.name = packageInfo.applicationInfo.loadLabel(pm).toString();
                    hotAppInfo.packageName = packageInfo.packageName;
                    hotAppInfo.packageInfo = packageInfo;
                    // With the engine enabled only the package filter applies; otherwise the
                    // package must also pass hasSameRuntime. Packages added in loadInstalledApps
                    // get neither check.
                    if (LibAppPluginOps.engineEnabled()) {
                        if (!ApkDataLoader.isFilteredPackage(packageInfo)) {
                            apps.add(hotAppInfo);
                        }
                    } else {
                        if (!ApkDataLoader.isFilteredPackage(packageInfo) && LibAppPluginOps.hasSameRuntime(hotAppInfo.getPackageName())) {
                            apps.add(hotAppInfo);
                        }
                    }
                }
            }
        }
    }

    private void loadAllApps() {
        List<AppInfo> apps = new ArrayList<>();
        // Recommended apps are read synchronously before the loader starts, so they come first in
        // the list.
        loadRecommendApps(apps);
        appLoader.loadApkData().done(appList -> {
            for (int i = 0; i < appList.size(); i++) {
                EsLog.d("getVirtualApps", "appData  packageName = " + appList.get(i).getPackageName());
            }
            // Installed packages are added only once the loader succeeds, after the recommended
            // apps and before the loader's results.
            loadInstalledApps(apps);
            apps.addAll(appList);
            //App lock filter
            Set<String> lockPkgs = AppLockPreferences.getInstance().getLockedPackages();
            for (int index = 0; index < apps.size(); index++) {
                if (lockPkgs.contains(apps.get(index).getPackageName())) {
                    // Stepping index back after a removal keeps the next element from being
                    // skipped. For example, removing c from [a, b, c, d] moves d to index 2, which
                    // is checked next.
                    apps.remove(index);
                    index--;
                }
            }
            // The second argument counts the loader's apps before locked ones were removed.
            view.showApps(apps, appList.size());
        }).fail(view::showError);
    }

    @Override
    public void loadData() {
        loadAllApps();
    }

    @Override
    public void start() {
        loadData();
    }

    @Override
    public void stop() {

    }

    /**
     * Matches the package name exactly.
     */
    private boolean hasWhatsApp(List<AppInfo> apps) {
        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).getPackageName().equals("com.whatsapp")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends four extra items from AppIndexManager only when a WhatsApp entry is in the list.
     */
    private void addSpecialApps(List<AppInfo> apps) {
        if (hasWhatsApp(apps)) {
            apps.add(AppIndexManager.getInstance().getStickerModeItem());
            apps.add(AppIndexManager.getInstance().getDarkModeItem());
            apps.add(AppIndexManager.getInstance().getGoldModeItem());
            apps.add(AppIndexManager.getInstance().getColorModeItem());
        }
    }
}
