/*
 * Drives the home screen's app grid. It merges recommended device apps, device apps kept outside
 * the engine, and apps installed in the virtual engine into one list sorted by a saved index. It
 * also launches, adds, removes and creates shortcuts for those entries. Several SharedPreferences
 * files are shared with InstallThread and InstallListener: "home_recommend_pkg" lists recommended
 * packages, "home_64install_pkg" lists device apps shown instead of engine copies, and
 * "HOME_APP_INDEX" holds sort positions. start calls refresh, which runs the load chain; loadApps
 * hands batch installs to InstallThread, whose InstallListener reports back through this
 * presenter's view and activity fields.
 */
package com.pelvorix.vbox.main.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import tracking.events.EventTracker;

import com.pelvorix.vbox.assistant.AssistantBundles;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.AsyncExecutor;
import com.pelvorix.vbox.main.analytics.AnalyticsConfig;
import com.pelvorix.vbox.main.analytics.FirebaseTracker;
import com.pelvorix.vbox.main.cms.ExecutorHelper;
import com.pelvorix.vbox.main.home.advert.AppIndexManager;
import com.pelvorix.vbox.main.home.apps.ApkDataLoader;
import com.pelvorix.vbox.main.home.apps.AppInfoCache;
import com.pelvorix.vbox.main.home.apps.ShortcutIconListener;
import com.pelvorix.vbox.main.home.control.PrivacyShortcutManager;
import com.pelvorix.vbox.main.home.control.VipMemberManager;
import com.pelvorix.vbox.main.home.models.ApkDataLite;
import com.pelvorix.vbox.main.home.models.AppInfo;
import com.pelvorix.vbox.main.home.models.AppItem;
import com.pelvorix.vbox.main.home.models.HotItem;
import com.pelvorix.vbox.main.home.models.InstalledAppInfo;
import com.pelvorix.vbox.main.home.models.InstalledAppItem;
import com.pelvorix.vbox.main.home.models.PendingAppItem;
import com.pelvorix.vbox.main.home.models.ScannedAppItem;
import com.pelvorix.vbox.main.receiver.ReceiverConstants;
import com.pelvorix.vbox.main.util.AppUiUtils;
import com.pelvorix.vbox.main.util.PackageUtils;
import com.pelvorix.vbox.main.util.PrefStore;
import com.pelvorix.vbox.main.util.PrefsManager;
import com.pelvorix.vbox.main.util.ShortcutUtils;
import com.pelvorix.vbox.parcel.EsInstalledApkInfo;
import com.bellevo.ui.inf.LibAppPluginOps;
import com.bellevo.ui.inf.LibUserManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class HomeAppPresenter implements AppManageContract.AppManagePresenter {

    /**
     * Package-private so InstallThread, InstallListener and UpdateItemRunnable can reach the view
     * and the activity from outside this class.
     */
    AppManageContract.AppManageView view;
    Activity activity;

    /**
     * Loads installed and virtual app data and performs installs and uninstalls for this
     * presenter.
     */
    private ApkDataLoader recommendHelper;

    /**
     * The activity is read from the view before the loader is created, so the view must already
     * return its activity; registering through setPresenter is the last step.
     */
    HomeAppPresenter(AppManageContract.AppManageView view) {
        this.view = view;
        activity = this.view.getActivity();
        recommendHelper = new ApkDataLoader(activity);
        this.view.setPresenter(this);
    }

    /**
     * Returns the entries of R.array.recommend_apps that are present in packageInfoList, keyed and
     * valued by package name, in the array's order. For example, array [a, b, c] with only a and c
     * installed gives {a=a, c=c}. With no activity it returns an empty map.
     */
    private Map<String, String> buildRecommendMap(List<PackageInfo> packageInfoList) {
        if (activity == null) {
            return new LinkedHashMap<>();
        }
        Map<String, String> recommendMap = new LinkedHashMap<>();
        String[] recommendApps = activity.getResources().getStringArray(R.array.recommend_apps);

        // Indexing by package name turns each recommended entry into a single lookup instead of a
        // scan of the installed list.
        Map<String, PackageInfo> installedMap = new HashMap<>();
        for (PackageInfo packageInfo : packageInfoList) {
            installedMap.put(packageInfo.packageName, packageInfo);
        }

        for (int i = 0; i < recommendApps.length; i++) {
            if (installedMap.get(recommendApps[i]) != null) {
                recommendMap.put(installedMap.get(recommendApps[i]).packageName,
                        installedMap.get(recommendApps[i]).packageName);
            }
        }

        return recommendMap;
    }

    /**
     * Gives each entry that has a package name its list position as sort index, both on the object
     * and as a string in "HOME_APP_INDEX". loadInstalled64Apps parses that string back with
     * Integer.parseInt. Entries without a package name keep their old index but still use up a
     * position, so stored positions can have gaps.
     */
    private void saveAppIndex(List<AppInfo> appInfoList) {
        SharedPreferences appIndex = activity.getSharedPreferences("HOME_APP_INDEX", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = appIndex.edit();
        for (int i = 0; i < appInfoList.size(); i++) {
            AppInfo itemInfo = appInfoList.get(i);
            if (itemInfo.getPackageName() != null) {
                itemInfo.setSortIndex(i);
                // commit() writes synchronously, so each entry reaches disk before the next
                // iteration.
                editor.putString(itemInfo.getPackageName(), i + "").commit();
            }
        }
    }

    /**
     * Recommended entries go into installedList first. Then the virtual app list is fetched,
     * filtered, joined with the device-only apps and sorted before being shown. Only the
     * virtual-app step reports failures to view.showError.
     */
    private void loadRecommendApps() {

        List<AppInfo> installedList = new ArrayList<>();
        recommendHelper.loadInstalledData(activity).done(data -> {

            // The loader's result list holds the installed PackageInfo list at position 0 and the
            // recommendation map at position 1; both casts depend on that order.
            List<PackageInfo> installedPackageInfoList = (List<PackageInfo>) data.get(0).getResult();
            Map<String, String> recommendApps = (LinkedHashMap<String, String>) data.get(1).getResult();

            EsLog.d("recommend", "result = " + data.get(1).getResult().toString());
            loadRecommendList(recommendApps, installedPackageInfoList, installedList);

            recommendHelper.loadVirtualApps().done(appInfoList -> {
                for (int i = 0; i < appInfoList.size(); i++) {
                    EsLog.d("getVirtualApps", "appData  packageName = " + appInfoList.get(i).getPackageName());
                }
                // Runs before loadInstalled64Apps so that apps taken out of the engine are already
                // written to "home_64install_pkg" and appear as device apps in this same pass.
                removeUninstalledApps(appInfoList);

                loadInstalled64Apps(installedList);

                // Insertion order is recommended, then device-only, then virtual. Collections.sort
                // is stable, so entries with equal sortIndex keep that order.
                installedList.addAll(appInfoList);

                // Ascending by sortIndex; indexes 2, 0, 2 sort to 0, 2, 2, with the two 2s left in
                // their original order.
                Collections.sort(installedList, (appInfo, t1) -> {


                    if ((appInfo.getSortIndex() - t1.getSortIndex()) > 0) {
                        return 1;
                    } else if (appInfo.getSortIndex() == t1.getSortIndex()) {
                        return 0;
                    } else
                        return -1;


                });

                // The count passed here covers only the virtual apps, not the recommended or
                // device-only entries.
                view.showApps(installedList, appInfoList.size());
            }).fail(result -> {
                view.showError(result);
            });
        });
    }

    @Override
    public void start() {
        // refresh runs on every start, but the refreshing indicator appears only the first time,
        // because the "Should show add app guide" event is recorded right after.
        refresh();
        if (!EventTracker.hasEvent("Should show add app guide")) {
            view.showRefreshing();
            EventTracker.recordEvent("Should show add app guide");
        }
    }

    /**
     * Appends one InstalledAppInfo for each key in "home_64install_pkg" whose package is still
     * installed on the device, with icon, label and PackageInfo loaded from the package manager.
     * Keys whose package is gone are skipped but remain in the preferences.
     */
    private void loadInstalled64Apps(List<AppInfo> installedList) {
        PackageManager packageManager = activity.getPackageManager();

        Map<String, String> recommendMap = new LinkedHashMap<>();
        SharedPreferences appList = activity.getSharedPreferences("home_64install_pkg", Context.MODE_PRIVATE);
        Map<String, ?> installedMap = appList.getAll();

        if (installedMap != null && installedMap.size() > 0) {
            Iterator<? extends Map.Entry<String, ?>> mapIterator = installedMap.entrySet().iterator();
            while (mapIterator.hasNext()) {

                Map.Entry<String, ?> entry = mapIterator.next();

                String key = entry.getKey();

                InstalledAppInfo installedAppInfo = new InstalledAppInfo();

                PackageInfo installedPack = PackageUtils.getPackageInfo(activity, key, 0);
                if (installedPack != null) {
                    SharedPreferences appIndex = activity.getSharedPreferences("HOME_APP_INDEX", Context.MODE_PRIVATE);


                    // With no saved value, the object's default sortIndex is kept.
                    String sortIndex = appIndex.getString(key, "");


                    if (!TextUtils.isEmpty(sortIndex)) {
                        installedAppInfo.sortIndex = Integer.parseInt(sortIndex);
                    }


                    installedAppInfo.icon = installedPack.applicationInfo.loadIcon(packageManager);
                    installedAppInfo.name = installedPack.applicationInfo.loadLabel(
                            packageManager).toString();
                    installedAppInfo.packageName = installedPack.packageName;
                    installedAppInfo.packageInfo = installedPack;

                    installedList.add(installedAppInfo);

                }
            }
        }

    }

    /**
     * Launches an entry through LoadingActivity with a bundle chosen by its type, and logs a start
     * event for the three matched types. The package is then marked as launched for user 0
     * whatever the type. Any Throwable, including one from the launch, is printed and swallowed.
     */
    @Override
    public void setAppEnabled(AppInfo appInfo, boolean isLoading) {
        try {
            String packageName = appInfo.getPackageName();
            if (appInfo instanceof ScannedAppItem) {
                ((ScannedAppItem) appInfo).isNew = false;

                String customTheme = VipMemberManager.getInstance().getSelectedThemeName();

                // WhatsApp gets the color bundle only when a theme is selected and it is not
                // "normal" (case-insensitive). In that themed case isLoading is passed as false;
                // otherwise the plain open bundle is used.
                if (appInfo.getPackageName().equals("com.whatsapp") && !TextUtils.isEmpty(customTheme) && !customTheme.equalsIgnoreCase("normal")) {
                    LoadingActivity.startApp(activity, appInfo, 0, false, AssistantBundles.createColorBundle(3, customTheme));
                } else {

                    LoadingActivity.startApp(activity, (ScannedAppItem) appInfo, 0, isLoading, AssistantBundles.createOpenBundle(0));
                }
                FirebaseTracker.getInstance().logEventWithPackage(AnalyticsConfig.homeAppStartEvent, packageName);

            } else if (appInfo instanceof AppItem) {
                // The AppItem's own type selects the open bundle.
                LoadingActivity.startApp(activity, appInfo, 0, isLoading, AssistantBundles.createOpenBundle(((AppItem) appInfo).type));

                FirebaseTracker.getInstance().logEventWithPackage(AnalyticsConfig.homeAppStartEvent, packageName);
            } else if (appInfo instanceof InstalledAppItem) {
                InstalledAppItem item = (InstalledAppItem) appInfo;
                item.isNew = false;
                // Installed clones start under their own user id, with no extra bundle.
                LoadingActivity.startApp(activity, item, item.userId, isLoading, null);

                FirebaseTracker.getInstance().logEventWithPackage(AnalyticsConfig.homeAppStartEvent, packageName);
            }

            LibAppPluginOps.setPackageLaunch(0, packageName, true);


        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openAppDetail(AppInfo appInfo) {
        ShortcutIconListener createListener = new ShortcutIconListener(activity, appInfo.getInstallFlags(),
                appInfo instanceof AppItem);

        if (appInfo instanceof ScannedAppItem) {


            String installName = PrivacyShortcutManager.getInstance().getInstallName(appInfo.getPackageName());
            Drawable iconDrawable = PrivacyShortcutManager.getInstance().getIconDrawable(appInfo.getPackageName());

            ShortcutUtils.getInstance().createShortcut(
                    0, -1, ((ScannedAppItem) appInfo)
                            .packageName, installName, iconDrawable, createListener);

            // Scanned and pending color entries are marked as having a shortcut; installed clones
            // are not.
            PrivacyShortcutManager.getInstance().markShortcutCreated(appInfo.getPackageName());

        } else if (appInfo instanceof InstalledAppItem) {
            String installName = PrivacyShortcutManager.getInstance().getInstallName(appInfo.getPackageName());
            Drawable iconDrawable = PrivacyShortcutManager.getInstance().getIconDrawable(appInfo.getPackageName());

            InstalledAppItem item = (InstalledAppItem) appInfo;
            ShortcutUtils.getInstance().createShortcut(item.userId, -1,
                    item.installedInfo.packageName, installName, iconDrawable, createListener);

        } else if (appInfo instanceof PendingAppItem && appInfo.getPackageName().equals("com.whatsapp.color")) {
            String installName = PrivacyShortcutManager.getInstance().getInstallName(appInfo.getPackageName());
            // Falls back to a fixed name and icon when PrivacyShortcutManager has none saved
            // (empty name, icon id 0).
            if (TextUtils.isEmpty(installName)) {
                installName = "Color Mode";
            }
            int iconId = PrivacyShortcutManager.getInstance().getIconResId(appInfo.getPackageName());
            if (iconId == 0) {
                iconId = R.drawable.icon_whatsapp_color_module;
            }

            AppUiUtils.addLauncherShortcut(activity, installName, iconId);

            PrivacyShortcutManager.getInstance().markShortcutCreated(appInfo.getPackageName());
        }
    }

    @Override
    public void searchApps(String packageName) {
        // The cache lookup runs on the calling thread, while the view update is posted to the main
        // thread. Nothing happens when the package is not cached.
        AppInfo appInfo = AppInfoCache.getInstance().getAppInfo(packageName);
        if (appInfo != null) {
            ExecutorHelper.getInstance().postMain(() -> view.showAppAdded(appInfo));
        }
    }

    @Override
    public void removeApp(AppInfo appInfo) {
        try {
            view.showAppDetail(appInfo);
            if (appInfo instanceof ScannedAppItem) {
                recommendHelper.uninstall(appInfo, 0);
                SharedPreferences appList = activity.getSharedPreferences("showguide_result",
                        Context.MODE_PRIVATE);
                String shortcutName = appList.getString("shortcut_name", "");
                if (!TextUtils.isEmpty(shortcutName) && shortcutName.equals(appInfo.getPackageName())) {
                    PrefsManager.getPrefs().set("show_create_shortcut_guide", false);
                }

            } else if (appInfo instanceof InstalledAppInfo) {
                activity.getSharedPreferences("home_64install_pkg", Context.MODE_PRIVATE)
                        .edit().remove(appInfo.getPackageName()).commit();



            } else if (appInfo instanceof HotItem) {
                activity.getSharedPreferences("home_recommend_pkg", Context.MODE_PRIVATE)
                        .edit().remove(appInfo.getPackageName()).commit();

            } else {
                // The cast assumes that any remaining type is an InstalledAppItem, which is
                // uninstalled from its own user.
                InstalledAppItem item = (InstalledAppItem) appInfo;
                recommendHelper.uninstall(appInfo, item.userId);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refresh() {
        // The loading indicator is hidden before the asynchronous load starts; results arrive
        // later through showApps or showError.
        view.hideLoading();
        loadRecommendApps();
    }

    @Override
    public void stop() {

    }

    /**
     * With the engine on, an app is taken out when hasSameRuntime and checkX32Exist are both false
     * for it. It is uninstalled from the engine and removed from appLiteList, which is changed in
     * place for the caller.
     */
    private void removeUninstalledApps(List<AppInfo> appLiteList) {
        List<AppInfo> tempList = new ArrayList<>();
        for (int i = 0; i < appLiteList.size(); i++) {
            boolean isUnInstall = false;

            AppInfo appInfo = appLiteList.get(i);

            // Apps whose runtime is not available on this device are removed from the virtual space
            if (LibAppPluginOps.engineEnabled()) {

                if (!LibAppPluginOps.hasSameRuntime(appInfo.getPackageName())) {
                    if (!LibAppPluginOps.checkX32Exist()) {
                        isUnInstall = true;
                    }
                }

            }

            if (isUnInstall) {

                EsLog.d("uninstall", "uninstall app == " + appInfo.getPackageName());


                Intent intent = new Intent(ReceiverConstants.AppChangedActions.REMOVE_ACTION);
                intent.putExtra("package_name", appInfo.getPackageName());
                activity.sendBroadcast(intent);


                // Order per app: broadcast, remove from prefs, uninstall from the engine, then
                // record it in home_64install_pkg so it reappears as a device app.
                removeApp(appInfo);



                LibAppPluginOps.uninstallPackage(appInfo.getPackageName(), false);


                // Collected here and removed only after the loop, so the loop index stays valid
                // while iterating.
                tempList.add(appInfo);


                new PrefStore(activity, "home_64install_pkg").put(appInfo.getPackageName(), appInfo.getPackageName());







            }
        }
        // Recorded on every call, even when nothing was removed.
        EventTracker.recordEvent("check64app_unintall");
        if (tempList.size() > 0) {
            appLiteList.removeAll(tempList);
        }
    }

    /**
     * Fills InstalledAppInfoList with recommended HotItems, and the mode depends on "hasDone".
     * Once it is set, entries are rebuilt from "home_recommend_pkg". While it is empty, up to
     * RECOMMEND_SHOW_COUNT (default 3) packages are picked, stored in "home_recommend_pkg", and
     * "hasDone" is set, so the pick happens once. An empty recommendApps map falls back to
     * buildRecommendMap for the pick.
     */
    private void loadRecommendList(Map<String, String> recommendApps, List<PackageInfo> installedPackageInfoList
            , List<AppInfo> InstalledAppInfoList) {

        PackageManager packageManager = activity.getPackageManager();
        Map<String, String> recommendMap = new LinkedHashMap<>();
        List<String> keyList = new ArrayList<>();
        EsLog.d("recommend", "freqRecommendApps = " + recommendApps.toString());
        Map<String, String> recommendList = recommendApps;
        if (recommendApps.size() == 0) {
            recommendList = buildRecommendMap(installedPackageInfoList);
        }

        // isDone is true while "hasDone" is still empty, so the branch below runs only after a
        // pick has been stored.
        boolean isDone = TextUtils.isEmpty(PrefsManager.getPrefs().getString("hasDone", ""));

        EsLog.d("recommend", "isdone = " + isDone);
        if (!isDone) {
            // index advances for every key, including packages no longer installed, so a skipped
            // package still uses up a position.
            int index = 0;

            Map<String, String> installedAppMap = new LinkedHashMap<>();
            SharedPreferences appList = activity.getSharedPreferences("home_recommend_pkg", Context
                    .MODE_PRIVATE);
            Map<String, ?> installedMap = appList.getAll();

            if (installedMap != null && installedMap.size() > 0) {
                Iterator<? extends Map.Entry<String, ?>> mapIterator = installedMap.entrySet()
                        .iterator();
                while (mapIterator.hasNext()) {

                    Map.Entry<String, ?> entry = mapIterator.next();

                    String key = entry.getKey();


                    HotItem installedAppInfo = new HotItem();

                    PackageInfo installedPack = PackageUtils.getPackageInfo(activity, key, 0);
                    if (installedPack != null) {
                        // An index already saved in AppIndexManager wins; otherwise the iteration
                        // position is saved. A package's position is therefore fixed the first
                        // time it is seen.
                        if (!AppIndexManager.getInstance().hasIndex(installedPack.packageName)) {
                            AppIndexManager.getInstance().saveIndex(installedPack.packageName, index);
                            installedAppInfo.sortIndex = index;
                        } else {
                            installedAppInfo.sortIndex = AppIndexManager.getInstance().getAppIndex(installedPack.packageName);
                        }
                        installedAppInfo.icon = installedPack.applicationInfo.loadIcon(packageManager);
                        installedAppInfo.name = installedPack.applicationInfo.loadLabel(
                                packageManager).toString();
                        installedAppInfo.packageName = installedPack.packageName;
                        installedAppInfo.packageInfo = installedPack;

                        // With the engine on, only the ApkDataLoader filter applies; without it,
                        // the package must also pass hasSameRuntime.
                        if (LibAppPluginOps.engineEnabled()) {

                            if (!ApkDataLoader
                                    .isFiltered(installedPack)) {
                                InstalledAppInfoList.add(installedAppInfo);
                            }
                        } else {
                            if (!ApkDataLoader
                                    .isFiltered(installedPack) && LibAppPluginOps
                                    .hasSameRuntime(installedAppInfo.getPackageName())) {
                                InstalledAppInfoList.add(installedAppInfo);
                            }
                        }
                    }


                    index++;
                }
            }

        } else {
            // Orders the current list by the keys of recommendApps, or by R.array.recommend_apps
            // when that map is empty.
            sortByRecommendOrder(InstalledAppInfoList, recommendApps);
            String space_show_count = PrefsManager.getPrefs().getString("RECOMMEND_SHOW_COUNT", "3");

            // The parsed value caps the pick; "5" lets up to five packages through.
            // Integer.parseInt throws on a non-numeric value.
            int show_count = 3;
            if (!TextUtils.isEmpty(space_show_count)) {
                show_count = Integer.parseInt(space_show_count);
            }

            // When recommendList is empty, nothing is picked and "hasDone" stays empty, so the
            // pick is tried again on the next load.
            if (recommendList.size() > 0 && TextUtils.isEmpty(PrefsManager.getPrefs().getString("hasDone", ""))) {
                PrefsManager.getPrefs().set("hasDone", "true");
                int maxNum = show_count;
                List<AppInfo> hotAppInfoList = new ArrayList<>();
                int previewCount = 0;
                for (Map.Entry<String, String> item : recommendList.entrySet()) {
                    EsLog.d("recommend", "reCommendApps is == " + item.getKey());


                    // previewCount grows only for installed packages that pass the filters. With a
                    // cap of 3 and the second candidate filtered out, a fourth candidate can still
                    // be taken.
                    if (previewCount >= maxNum) {
                        break;
                    }

                    PackageInfo packageInfo = PackageUtils.getPackageInfo(activity, item.getKey(), 0);
                    if (packageInfo != null) {
                        HotItem appInfo = new HotItem();
                        appInfo.icon = packageInfo.applicationInfo.loadIcon(packageManager);
                        appInfo.name = packageInfo.applicationInfo.loadLabel(
                                packageManager).toString();
                        appInfo.packageName = packageInfo.packageName;


                        // previewCount becomes the stored index only when the package has none
                        // yet.
                        if (!AppIndexManager.getInstance().hasIndex(appInfo.packageName)) {
                            AppIndexManager.getInstance().saveIndex(appInfo.packageName, previewCount);
                            appInfo.sortIndex = previewCount;
                        } else {
                            appInfo.sortIndex = AppIndexManager.getInstance().getAppIndex(appInfo.packageName);

                        }

                        appInfo.packageInfo = packageInfo;

                        if (LibAppPluginOps.engineEnabled()) {

                            if (!ApkDataLoader
                                    .isFiltered(packageInfo)) {
                                hotAppInfoList.add(appInfo);

                                SharedPreferences appList = activity.getSharedPreferences("home_recommend_pkg", Context
                                        .MODE_PRIVATE);
                                appList.edit().putString(item.getKey(), item.getKey()).commit();
                            } else {
                                continue;
                            }
                        } else {
                            if (ApkDataLoader
                                    .isFiltered(packageInfo) || !LibAppPluginOps
                                    .hasSameRuntime(appInfo.getPackageName())) {
                                continue;
                            }

                            hotAppInfoList.add(appInfo);

                            SharedPreferences appList = activity.getSharedPreferences("home_recommend_pkg", Context
                                    .MODE_PRIVATE);
                            appList.edit().putString(item.getKey(), item.getKey()).commit();
                        }
                        previewCount++;
                    }
                }

                // Replaces whatever the list held with the picked HotItems.
                InstalledAppInfoList.clear();
                InstalledAppInfoList.addAll(hotAppInfoList);
            }
        }
    }

    /**
     * Returns the index of the first entry whose package equals currentPkg. An empty currentPkg
     * and no match both give 0, the same result as a match at the first position.
     */
    private int findAppPosition(String currentPkg, List<AppInfo> receivedAppLiteList) {

        if (TextUtils.isEmpty(currentPkg)) {
            return 0;
        }

        for (int i = 0; i < receivedAppLiteList.size(); i++) {
            AppInfo appLite = receivedAppLiteList.get(i);
            if (appLite.getPackageName() != null && appLite.getPackageName().equals(currentPkg)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Orders dataList by each package's position in the keys of recommendOrder, or in
     * R.array.recommend_apps when the map is empty. indexOf gives -1 for unlisted packages, so
     * they sort ahead of listed ones: order [a, b] with entries b, c, a gives c, a, b.
     */
    private void sortByRecommendOrder(List<AppInfo> dataList, final Map<String, String> recommendOrder) {

        final List<String> recommendOrders = new ArrayList<>();
        if (recommendOrder.size() == 0 || recommendOrder == null) {
            recommendOrders.addAll(Arrays.asList(activity.getResources().getStringArray(R.array.recommend_apps)));
        } else {
            for (String pkg : recommendOrder.keySet()) {
                recommendOrders.add(pkg);
            }
        }


        Collections.sort(dataList, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo app1, AppInfo app2) {
                int diff = recommendOrders.indexOf(app1.getPackageName()) - recommendOrders.indexOf
                        (app2.getPackageName());
                if (diff > 0) {
                    return 1;
                } else if (diff == 0) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
    }

    @Override
    public void loadApps(List<ApkDataLite> dataList, int userId, boolean isLoading, boolean isPending) {
        new InstallThread(this, dataList, userId, isLoading, isPending).start();
    }

    @Override
    public void addApp(ApkDataLite dataLite) {
        // A local holder lets the lambdas share results across steps, since captured locals must
        // be effectively final.
        class AddAppState {
            private ScannedAppItem app;
            private int userId;
            private boolean mad;
        }

        AddAppState addAppState = new AddAppState();

        AsyncExecutor.getInstance().when(() -> {
            EsInstalledApkInfo info = LibAppPluginOps.getInstalledAppInfo(dataLite.path, 0);
            addAppState.mad = info != null;
            if (addAppState.mad) {
                int[] users = info.getInstalledUsers();
                // first user id that is not taken yet
                int user = users.length;
                for (int i = 0; i < users.length; i++) {
                    if (users[i] != i) {
                        user = i;
                        break;
                    }
                }
                addAppState.userId = user;
                if (LibUserManager.getUserInfo(user) == null) {
                    // New users are named with a one-based number, so user 2 becomes "Space 3".
                    String name = "Space " + (user + 1);
                    int flag = 2;

                    if (LibUserManager.createUser(name, flag) == null) {
                        throw new IllegalStateException();
                    }
                }
                boolean installed = LibAppPluginOps.installPackageAsUser(user, dataLite.path);
                if (!installed) {
                    throw new IllegalStateException();
                }
                return;
            }

            if (!recommendHelper.install(dataLite).isSuccess) {
                throw new IllegalStateException();
            }
        }).then(result -> {
            // The cache is looked up by the APK path, not by a package name.
            addAppState.app = AppInfoCache.getInstance().getAppInfo(dataLite.path);
        }).done(result -> {
            // A clone into user 0 is handled like a normal install; only clones into other users
            // become InstalledAppItem entries.
            boolean mad = addAppState.mad && addAppState.userId != 0;
            if (!mad) {
                ScannedAppItem app = addAppState.app;
                // A normal install with no cached entry ends silently, without a view update.
                if (app == null) {
                    return;
                }
                // The app is shown as added while updatable, then updated at once as not updatable
                // and new, so the view sees both states in that order.
                app.updatable = true;
                view.showAppAdded(app);

                app.updatable = false;
                app.isNew = true;
                view.showAppUpdated(app);
            } else {
                InstalledAppItem installedAppItem = new InstalledAppItem(addAppState.app, addAppState.userId);
                installedAppItem.updatable = true;
                view.showAppAdded(installedAppItem);
            }
        });
    }

    /**
     * Waits about 1.5 seconds in the background, because waste is measured right after start and
     * stays near zero. It then marks the item new and not updatable and has the view redraw it.
     */
    private void delayedLaunch(AppInfo item, String pkg, boolean isLoading) {
        AsyncExecutor.getInstance().when(() -> {
            long start = System.currentTimeMillis();
            long waste = System.currentTimeMillis() - start;
            if (waste < 1500) {
                try {
                    Thread.sleep(1500 - waste);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).done(result -> {
            if (item instanceof ScannedAppItem) {
                ((ScannedAppItem) item).updatable = false;
                ((ScannedAppItem) item).isNew = true;
            } else if (item instanceof InstalledAppItem) {
                ((InstalledAppItem) item).updatable = false;
                ((InstalledAppItem) item).isNew = true;
            }
            view.showAppUpdated(item);
        });
    }

    @Override
    public void startApp(AppInfo item) {
        // Shows the detail view, then evicts the package from AppInfoCache so a later lookup does
        // not return this cached entry.
        view.showAppDetail(item);
        AppInfoCache.getInstance().evict(item.getPackageName());
    }

}
