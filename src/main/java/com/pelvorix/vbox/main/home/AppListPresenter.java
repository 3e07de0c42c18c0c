/*
 * Builds the paged home list of installed apps for the view it was given and keeps that list
 * current. start resets paging and hands the full app scan to a background ScanResultsRunnable.
 * loadMore then builds the next page of 25 on an executor, choosing buildFirstPage or
 * buildPageWithInstalled from showInstalled and listType, and both post the finished HomeItem list
 * to the main thread. The matching helpers pick recommended apps from fixed package tables or the
 * recommend_apps resource, and several of them report counts through ReportService and
 * TraceHelper. A package broadcast receiver, registered in showLoading and removed in
 * onDestroyView, pushes single-app additions and removals to the view.
 */
package com.pelvorix.vbox.main.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.pelvorix.vbox.client.compat.gms.ClientConstants;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.cms.ExecutorHelper;
import com.pelvorix.vbox.main.home.apps.ApkDataLoader;
import com.pelvorix.vbox.main.home.apps.AppService;
import com.pelvorix.vbox.main.home.models.ApkData;
import com.pelvorix.vbox.main.home.models.HomeItem;
import com.pelvorix.vbox.main.home.models.TextItem;
import com.pelvorix.vbox.main.lock.AppLockPreferences;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.bellevo.ui.statistics.ReportService;
import tracking.events.EventTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the InstalledAppsView side of VipMemberContracts. The fields that loadMore reads are
 * package-private, and none of the methods here assign matchedApps, fallbackApps or loadMode.
 */
class AppListPresenter implements VipMemberContracts.InstalledAppsView {
    /**
     * Upper bound on how many apps pickTopMatches returns across both of its passes.
     */
    private static final int MAX_MATCHES = 3;

    /**
     * The object this class drives: it is attached, asked to refreshList, and given built pages
     * and single-item updates.
     */
    private VipMemberContracts.InstalledAppsPresenter view;

    private Activity activity;
    /**
     * Recommended packages placed ahead of the rest. loadMore passes it as the packages argument
     * of both builders, and does nothing while this list and fallbackApps are both null.
     */
    List<PackageInfo> matchedApps;
    List<PackageInfo> unmatchedApps;
    /**
     * Full app list passed as allApps to the builders. buildFirstPage removes matchedApps entries
     * from it in place and re-sorts it, so after one call it no longer holds them.
     */
    List<PackageInfo> fallbackApps;
    /**
     * When true, buildPageWithInstalled puts packages before allApps and gives them a recommended
     * section. It also changes which listType values loadMore routes to buildFirstPage.
     */
    boolean showInstalled;
    /**
     * Backs getPackages, which hands out a copy rather than this list.
     */
    List<PackageInfo> installedApps = new ArrayList<>();
    /**
     * 1-based page number. start resets it to 1 and loadMore pre-increments it, so the first
     * loadMore asks for page 2.
     */
    int pageIndex = 1;
    /**
     * Passed to the builders and on to addOtherSection and addAllSection, where it becomes the
     * section header's order value.
     */
    int loadMode;
    /**
     * Compared only with "A", "B" and "C" in loadMore; any other value, including this empty
     * default, sends every page to buildPageWithInstalled.
     */
    String listType = "";

    /**
     * Non-null only between showLoading and onDestroyView. unregisterPackageReceiver clears it, so
     * a second unregister is skipped.
     */
    private PackageChangeReceiver2 packageReceiver;

    /**
     * Loads ApkData for single packages in the receiver and for the whole app scan in start; stop
     * forwards to its stop.
     */
    private AppService recommendLoader;

    /**
     * 广播接受者
     */
    private class PackageChangeReceiver2 extends BroadcastReceiver {
        /**
         * Package broadcasts carry a URI such as package:com.example.app. An IntentFilter must
         * declare this scheme, or Android matches none of those intents.
         */
        private static final String PACKAGE_SCHEME = "package";
        /**
         * Everything after the first colon of that URI is taken as the package name.
         */
        private static final String SEPARATOR = ":";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Added and replaced packages both get full ApkData loaded and sent as code 1000.
            // Removals send code 1001 at once, with an ApkData holding only packageName.
            String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                String dataString = intent.getDataString();
                // For example, "package:com.example.app" has its colon at index 7, so substring(8)
                // yields "com.example.app".
                final String packageName = dataString.substring(dataString.indexOf(SEPARATOR) + 1);
                // updateItem runs in the done callback, so the view hears of the app only after
                // its ApkData has finished loading.
                recommendLoader.loadApkData(packageName).done(d -> view.updateItem(1000, d));
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                String dataString = intent.getDataString();
                String packageName = dataString.substring(dataString.indexOf(SEPARATOR) + 1);
                // Only packageName is set, so the view gets no other data for a removed app.
                ApkData apkData = new ApkData();
                apkData.packageName = packageName;

                view.updateItem(1001, apkData);
            }
        }
    }

    /**
     * Attaches itself to the view right away, so the view holds this presenter even before start,
     * which attaches it again.
     */
    AppListPresenter(Activity context, VipMemberContracts.InstalledAppsPresenter installedAppsPresenter, boolean showInstalled, String listType) {
        activity = context;

        view = installedAppsPresenter;
        recommendLoader = new ApkDataLoader(activity);

        view.attach(this);

        this.showInstalled = showInstalled;
        this.listType = listType;
    }

    @Override
    public void onDestroyView() {
        unregisterPackageReceiver();
    }


    @Override
    public void start() {
        view.attach(this);
        view.refreshList();

        // Reset before the scan, so a later loadMore continues from page 2 of the fresh data.
        pageIndex = 1;

        // Once prepareAll completes, the whole app list goes to ScanResultsRunnable on the shared
        // executor, off the main thread.
        recommendLoader.prepareAll(activity).done(allApps -> ExecutorHelper.getInstance().execute(new ScanResultsRunnable(this, allApps)));
    }

    @Override
    public void stop() {

        // Only the loader is stopped; paging state and the package receiver are left as they are.
        recommendLoader.stop();
    }

    /**
     * Each table maps a package name to itself and serves as a set: callers test membership with
     * get(name) != null.
     */
    private Map<String, String> getSocialAppMap() {
        Map<String, String> map = new HashMap<>();
        map.put("com.facebook.katana", "com.facebook.katana");
        map.put("com.facebook.lite", "com.facebook.lite");
        map.put("com.facebook.orca", "com.facebook.orca");
        map.put("com.whatsapp", "com.whatsapp");
        map.put("com.instagram.android", "com.instagram.android");
        map.put("com.skype.raider", "com.skype.raider");
        map.put("com.viber.voip", "com.viber.voip");
        map.put("com.snapchat.android", "com.snapchat.android");
        map.put("com.bbm", "com.bbm");
        map.put("com.imo.android.imoim", "com.imo.android.imoim");
        map.put("com.imo.android.imoimbeta", "com.imo.android.imoimbeta");
        map.put("jp.naver.line.android", "jp.naver.line.android");
        map.put("com.linecorp.LGRGS", "com.linecorp.LGRGS");
        map.put("com.linecorp.LGGRTHN", "com.linecorp.LGGRTHN");
        map.put("com.tencent.mobileqq", "com.tencent.mobileqq");
        map.put("com.tencent.mm", "com.tencent.mm");
        map.put("com.bsb.hike", "com.bsb.hike");
        map.put("com.supercell.clashofclans", "com.supercell.clashofclans");
        map.put("com.supercell.clashroyale", "com.supercell.clashroyale");
        map.put("com.octro.teenpatti", "com.octro.teenpatti");
        return map;
    }

    /**
     * Popular packages; reportMatchStats counts them alongside the social and game tables.
     */
    private Map<String, String> getPopularAppMap() {
        Map<String, String> map = new HashMap<>();
        map.put("com.snapchat.android", "com.snapchat.android");
        map.put("com.tencent.mm", "com.tencent.mm");
        map.put("com.facebook.orca", "com.facebook.orca");
        map.put("com.facebook.katana", "com.facebook.katana");
        map.put("com.instagram.android", "com.instagram.android");
        map.put("com.amazon.mShop.android.shopping", "com.amazon.mShop.android.shopping");
        map.put("com.yahoo.mobile.client.android.mail", "com.yahoo.mobile.client.android.mail");
        map.put("com.twitter.android", "com.twitter.android");
        map.put("com.whatsapp", "com.whatsapp");
        map.put("com.supercell.clashroyale", "com.supercell.clashroyale");
        return map;
    }

    /**
     * Game and other app packages. reportMatchStats builds this table and the popular one anew on
     * every call.
     */
    private Map<String, String> getGameAppMap() {
        Map<String, String> map = new HashMap<>();
        map.put("com.bitmango.go.wordcookies", "com.bitmango.go.wordcookies");
        map.put("com.bitstrips.imoji", "com.bitstrips.imoji");
        map.put("com.contextlogic.wish", "com.contextlogic.wish");
        map.put("com.abtnprojects.ambatana", "com.abtnprojects.ambatana");
        map.put("com.turbochilli.rollingsky", "com.turbochilli.rollingsky");
        map.put("air.com.hypah.io.slither", "air.com.hypah.io.slither");
        map.put("com.steam.photoeditor", "com.steam.photoeditor");
        map.put("com.king.bubblewitch3", "com.king.bubblewitch3");
        map.put("com.roblox.client", "com.roblox.client");
        map.put("com.jb.zcamera", "com.jb.zcamera");
        map.put("com.bitmango.go.blockhexapuzzle", "com.bitmango.go.blockhexapuzzle");
        map.put("com.epicwaronline.ms", "com.epicwaronline.ms");
        map.put("com.ss.android.article.master", "com.ss.android.article.master");
        map.put("kik.android", "kik.android");
        map.put("io.voodoo.paperio", "io.voodoo.paperio");
        map.put("com.lionmobi.powerclean", "com.lionmobi.powerclean");
        map.put("com.fingersoft.hcr2", "com.fingersoft.hcr2");
        map.put("com.turboc.cleaner", "com.turboc.cleaner");
        map.put("com.robtopx.geometryjumplite", "com.robtopx.geometryjumplite");
        map.put("com.powerd.cleaner", "com.powerd.cleaner");
        map.put("com.mattel.barbiematch3", "com.mattel.barbiematch3");
        map.put("net.beautysalongames.android_vampirelovestory", "net.beautysalongames.android_vampirelovestory");
        map.put("com.kathleenOswald.solitaireGooglePlay", "com.kathleenOswald.solitaireGooglePlay");
        map.put("com.pof.android", "com.pof.android");
        map.put("com.walmart.android", "com.walmart.android");
        map.put("com.king.candycrushsaga", "com.king.candycrushsaga");
        map.put("org.xbmc.kodi", "org.xbmc.kodi");
        map.put("com.feelingtouch.zf3d", "com.feelingtouch.zf3d");
        map.put("com.linkedin.android", "com.linkedin.android");
        map.put("com.oovoo", "com.oovoo");
        map.put("com.stupeflix.legend", "com.stupeflix.legend");
        map.put("com.tp.emoji.aaa", "com.tp.emoji.aaa");
        map.put("com.loudtalks", "com.loudtalks");
        map.put("com.imvu.mobilecordova", "com.imvu.mobilecordova");
        map.put("co.triller.droid", "co.triller.droid");
        map.put("tv.telepathic.hooked", "tv.telepathic.hooked");
        map.put("com.gogii.textplus", "com.gogii.textplus");
        map.put("get.more.likesforinsta.followers", "get.more.likesforinsta.followers");
        map.put("com.repost", "com.repost");
        map.put("com.zentertain.freemusic", "com.zentertain.freemusic");
        map.put("com.pandora.android", "com.pandora.android");
        map.put("com.apps.go.clean.boost.master", "com.apps.go.clean.boost.master");
        map.put("com.waze", "com.waze");
        map.put("com.kiloo.subwaysurf", "com.kiloo.subwaysurf");
        map.put("com.fortafygames.colorswitch", "com.fortafygames.colorswitch");
        map.put("com.google.android.apps.youtube.music", "com.google.android.apps.youtube.music");
        map.put("com.nordcurrent.canteenhd", "com.nordcurrent.canteenhd");
        map.put("co.happybits.marcopolo", "co.happybits.marcopolo");
        map.put("com.topfreegames.bikeracefreeworld", "com.topfreegames.bikeracefreeworld");
        map.put("com.google.android.apps.youtube.kids", "com.google.android.apps.youtube.kids");
        map.put("com.imangi.templerun2", "com.imangi.templerun2");
        map.put("com.paypal.android.p2pmobile", "com.paypal.android.p2pmobile");
        map.put("com.pinger.textfree", "com.pinger.textfree");
        map.put("com.appriss.mobilepatrol", "com.appriss.mobilepatrol");
        map.put("com.science.wishboneapp", "com.science.wishboneapp");
        map.put("com.fsp.android.friendlocator", "com.fsp.android.friendlocator");
        map.put("com.nianticlabs.pokemongo", "com.nianticlabs.pokemongo");
        map.put("com.robtopx.geometrydashworld", "com.robtopx.geometrydashworld");
        map.put("com.ebay.mobile", "com.ebay.mobile");
        map.put("com.ncaa.mmlive.app", "com.ncaa.mmlive.app");
        return map;
    }


    /**
     * 注册app变化监听广播
     */
    private void registerPackageReceiver() {
        // A new receiver is created on each call, and the filter covers add, remove and replace
        // broadcasts.
        packageReceiver = new PackageChangeReceiver2();
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packageFilter.addDataScheme(PackageChangeReceiver2.PACKAGE_SCHEME);

        // The registration is tied to this activity; unregisterPackageReceiver, called from
        // onDestroyView, undoes it.
        activity.registerReceiver(packageReceiver, packageFilter);
    }

    /**
     * 取消注册app变化监听广播
     */
    private void unregisterPackageReceiver() {
        // The null check together with the reset below turns repeated calls into a no-op.
        if (packageReceiver != null) {
            activity.unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }
    }


    /**
     * Requests the next page. After refreshList it returns early when neither list has been set,
     * so no page is built before the lists exist.
     */
    public void loadMore() {
        view.refreshList();

        if (matchedApps == null && fallbackApps == null) {
            return;
        }
        // Incremented on the calling thread and captured as page, so the background task builds
        // the page number as of this call even if loadMore runs again.
        final int page = ++pageIndex;

        ExecutorHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // With showInstalled, list types A and B use buildFirstPage; without it, A and C
                // do. Every other type uses buildPageWithInstalled.
                if (showInstalled) {
                    if (listType.equals("A") || listType.equals("B")) {
                        buildFirstPage(loadMode, page, matchedApps, fallbackApps);
                    } else {
                        buildPageWithInstalled(loadMode, page, matchedApps, fallbackApps);
                    }
                } else {
                    if (listType.equals("A") || listType.equals("C")) {
                        buildFirstPage(loadMode, page, matchedApps, fallbackApps);
                    } else {
                        buildPageWithInstalled(loadMode, page, matchedApps, fallbackApps);
                    }
                }

            }
        });
    }


    /**
     * Sorts newest first: a larger firstInstallTime puts the app earlier. For example, times 100
     * and 200 end up ordered as [200, 100].
     */
    private void sortByInstallTime(List<PackageInfo> list) {
        Collections.sort(list, new Comparator<PackageInfo>() {
            @Override
            public int compare(PackageInfo o1, PackageInfo o2) {
                if (o1 == null || o2 == null) {
                    return -1;
                } else if (o1.firstInstallTime < o2.firstInstallTime) {
                    return 1;
                } else if (o1.firstInstallTime == o2.firstInstallTime) {
                    return 0;
                } else {
                    return -1;
                }
            }

        });
    }

    /**
     * Adds a page's recommended apps. The Recommended header goes in only on page 1, so later
     * pages continue the section without a new header. The header's order holds the page's
     * recommended count.
     */
    private void addRecommendSection(int current, List<HomeItem> list, List<ApkData> pageApps) {
        if (pageApps != null && !pageApps.isEmpty()) {
            TextItem recommendCategory = new TextItem();
            recommendCategory.selected = false;
            recommendCategory.title = activity.getString(R.string.list_app_recommended);
            recommendCategory.order = pageApps.size();
            if (current == 1) {
                list.add(recommendCategory);
            }
            list.addAll(pageApps);
        }
    }

    /**
     * 按推荐顺序排序
     *
     * @param apps 待排序列表
     */
    private void sortByRecommendOrder(List<PackageInfo> apps, Map<String, String> map) {
        // The ranking comes from the recommend_apps string array when map is null, and otherwise
        // from the map's keys in the order keySet yields them.
        final List<String> list = new ArrayList<>();
        if (map == null) {
            list.addAll(Arrays.asList(activity.getResources().getStringArray(R.array.recommend_apps)));
        } else {
            for (String pkgName : map.keySet()) {
                list.add(pkgName);
            }
        }
        Collections.sort(apps, new Comparator<PackageInfo>() {
            @Override
            public int compare(PackageInfo o1, PackageInfo o2) {
                if (o1 == null || o2 == null) {
                    return -1;
                }

                // A package missing from the ranking gets -1 and so sorts before every ranked
                // package. For example, ranking [a, b] orders [b, x, a] as [x, a, b].
                int index1 = list.indexOf(o1.packageName);
                int index2 = list.indexOf(o2.packageName);
                if (index1 > index2) {
                    return 1;
                } else if (index1 == index2) {
                    return 0;
                } else {
                    return -1;
                }
            }

        });
    }

    /**
     * True only for a non-null info whose packageName equals ClientConstants.SELF_PACKAGE_NAME; an
     * empty name returns false before the comparison.
     */
    boolean isSelfPackage(PackageInfo packageInfo) {
        return packageInfo != null &&
                !TextUtils.isEmpty(packageInfo.packageName) &&
                packageInfo.packageName.equals(ClientConstants.SELF_PACKAGE_NAME);
    }


    /**
     * Builds one page of 25 from packages followed by allApps, with packages taken out of allApps
     * first. Null lists count as empty.
     */
    final void buildFirstPage(int loadMode, int current, List<PackageInfo> packages, List<PackageInfo> allApps) {


        if (packages == null) {
            packages = new ArrayList<>();
        }

        if (allApps == null) {
            allApps = new ArrayList<>();
        }

        // 从allApps移除packages中已有的条目
        allApps.removeAll(packages);

        // allApps changes in place: matched entries were just removed, and the rest is now
        // re-sorted newest first. This also reorders the list the caller passed in, which for
        // loadMore is fallbackApps.
        sortByInstallTime(allApps);

        // Page p covers positions (p - 1) * 25 up to, but not including, p * 25 of packages +
        // allApps. For example, page 2 covers positions 25 to 49.
        int startIndex = (current - 1) * 25;
        int endIndex = current * 25;

        List<PackageInfo> allDataList = new ArrayList<>();
        List<PackageInfo> recommendList = new ArrayList<>();
        List<PackageInfo> otherList = new ArrayList<>();
        List<HomeItem> homeItems = new ArrayList<>();


        allDataList.addAll(packages);
        allDataList.addAll(allApps);

        int packageSize = packages.size();
        // Positions below packages.size() are recommended and the rest are other. For example, 3
        // packages and 40 others give 3 recommended and 22 other on page 1, 18 other on page 2,
        // and nothing on page 3.
        for (int i = startIndex; i < allDataList.size() && i < endIndex; i++) {
            PackageInfo info = allDataList.get(i);
            if (i < packageSize) {
                recommendList.add(info);
            } else {
                otherList.add(info);
            }
        }

        List<ApkData> recommendListApkData = new ArrayList<>();
        // When this page has recommended apps, the remaining apps go under an Other header;
        // otherwise they go under an All header.
        if (recommendList.size() != 0) {
            List<ApkData> pageApps = ApkDataLoader.toApkDataList(activity, recommendList, true);
            if (pageApps != null) {
                addRecommendSection(current, homeItems, pageApps);
                recommendListApkData.addAll(pageApps);
            }
            List<ApkData> otherApp = ApkDataLoader.toApkDataList(activity, otherList, true);
            if (otherApp != null) {
                // An empty otherApp adds nothing, so no Other header appears when there is no
                // remainder.
                if (otherApp.size() > 0) {
                    addOtherSection(loadMode, homeItems, otherApp);
                } else {
                    homeItems.addAll(otherApp);
                }
            }
        } else {
            List<ApkData> pageApps = ApkDataLoader.toApkDataList(activity, otherList, true);
            if (pageApps != null) {

                // recommendList is empty in this branch, so the test holds only when startIndex is
                // 0, that is on page 1. Later pages append apps without the All header.
                if (startIndex <= recommendList.size()) {
                    addAllSection(loadMode, homeItems, pageApps);
                } else {
                    homeItems.addAll(pageApps);
                }
            }
        }
        // Locked apps are dropped after the sections are built, so a header can remain with fewer
        // apps under it, or none.
        removeLockedApps(homeItems);

        // The page is built on a worker thread, and the view is updated on the main thread through
        // postMain. The page's recommended ApkData is passed to it separately.
        ExecutorHelper.getInstance().postMain(() -> view.showAppList(homeItems, recommendListApkData));
    }

    //带已安装app
    final void buildPageWithInstalled(int loadMode, int current, List<PackageInfo> packages, List<PackageInfo> allApps) {

        if (packages == null) {
            packages = new ArrayList<>();
        }

        if (allApps == null) {
            allApps = new ArrayList<>();
        }

        int startIndex = (current - 1) * 25;
        int endIndex = current * 25;

        List<PackageInfo> allDataList = new ArrayList<>();
        List<PackageInfo> recommendList = new ArrayList<>();
        List<PackageInfo> otherList = new ArrayList<>();
        List<HomeItem> homeItems = new ArrayList<>();

        if (showInstalled) {
            allDataList.addAll(packages);
        }
        allDataList.addAll(allApps);

        int packageSize = packages.size();
        for (int i = startIndex; i < allDataList.size() && i < endIndex; i++) {
            PackageInfo info = allDataList.get(i);
            // packageSize still comes from packages when showInstalled is false, but the
            // showInstalled test keeps it from marking anything recommended.
            if (i < packageSize && showInstalled) {
                recommendList.add(info);
            } else {
                otherList.add(info);
            }
        }

        List<ApkData> recommendListApkData = new ArrayList<>();
        if (recommendList.size() != 0 && showInstalled) {
            List<ApkData> pageApps = ApkDataLoader.toApkDataList(activity, recommendList, true);
            if (pageApps != null) {
                addRecommendSection(current, homeItems, pageApps);
                recommendListApkData.addAll(pageApps);
            }
        }

        // Other apps are shown only when there are no recommended packages, the
        // FirstShowInstallAppList event is recorded, or showInstalled is false. So with
        // showInstalled and matches, a page built before that event holds just the recommended
        // section.
        if (otherList.size() != 0 && (packageSize == 0 || EventTracker.isRecorded("FirstShowInstallAppList") || !showInstalled)) {
            List<ApkData> pageApps = ApkDataLoader.toApkDataList(activity, otherList, true);
            if (pageApps != null) {

                // Page 1 has startIndex 0 and always gets the All header. On page 2, startIndex 25
                // exceeds the recommended count whenever other apps are present, so no header is
                // added there.
                if (startIndex <= recommendList.size()) {
                    addAllSection(loadMode, homeItems, pageApps);
                } else {
                    homeItems.addAll(pageApps);
                }
            }
        }
        removeLockedApps(homeItems);

        ExecutorHelper.getInstance().postMain(() -> view.showAppList(homeItems, recommendListApkData));
    }

    /**
     * Counts packages whose name appears in any of the four tables, skipping null tables, so an
     * app listed in several tables counts once. It reports that count with the total under
     * cms_match_num; a null package list reports nothing.
     */
    private void reportMatchStats(List<PackageInfo> packages, Map<String, String> packagesFilter, Map<String, String> socialApps) {
        if (packages == null) return;
        Map<String, String> popularMap = getPopularAppMap();
        Map<String, String> gameMap = getGameAppMap();
        int matchNum = 0;
        for (PackageInfo info : packages) {
            if ((packagesFilter != null && packagesFilter.get(info.packageName) != null) ||
                    (socialApps != null && socialApps.get(info.packageName) != null) ||
                    (popularMap != null && popularMap.get(info.packageName) != null) ||
                    (gameMap != null && gameMap.get(info.packageName) != null)
            ) {
                matchNum++;
            }
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("match_num", matchNum);
            jsonObject.put("real_userapp_num", packages.size());
            ReportService.reportEvent("cms_match_num", jsonObject);
            TraceHelper.logEvent("cms_match_num");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public ArrayList<PackageInfo> getPackages() {
        if (installedApps == null || installedApps.isEmpty()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(installedApps);
    }

    /**
     * The current parameter receives loadMode from the builders and is stored as the header's
     * order. The header is selected only when it is the first item of the page.
     */
    private void addOtherSection(int current, List<HomeItem> list, List<ApkData> pageApps) {
        TextItem otherCategory = new TextItem();

        otherCategory.title = activity.getString(R.string.list_otherapp_title);

        otherCategory.order = current;
        otherCategory.selected = list.isEmpty();
        list.add(otherCategory);
        list.addAll(pageApps);
    }

    /**
     * 去掉已被锁定应用
     */
    private void removeLockedApps(List<HomeItem> homeItems) {
        // Only ApkData items are checked, so TextItem headers stay in the list.
        Set<String> lockedPkgs = AppLockPreferences.getInstance().getLockedPackages();
        for (int i = 0; i < homeItems.size(); i++) {
            HomeItem item = homeItems.get(i);
            if (item instanceof ApkData) {
                ApkData apkData = (ApkData) item;
                for (String packageName : lockedPkgs) {
                    if (packageName.equals(apkData.packageName)) {
                        homeItems.remove(apkData);
                        // Removal shifts later items left, so i steps back to examine the item now
                        // at this index. For example, removing index 2 of five items moves the old
                        // index 3 into index 2.
                        i--;
                        // One match is enough, so the scan of the locked set stops for this item.
                        break;
                    }
                }
            }

        }
    }


    /**
     * 推荐应用
     */
    List<PackageInfo> matchRecommendApps(List<PackageInfo> allApps, Map<String, String> recommendApps, Map<String, String> totalRecommendApps) {
        // A null list returns an empty result without sending any report.
        if (allApps == null) {
            return new ArrayList<>();
        }

        List<PackageInfo> matchApps = new ArrayList<PackageInfo>();
        int matchSize = 0;

        // If either table has entries, up to three apps come from pickTopMatches and each is
        // reported as cms_recommend_match_pkg. Otherwise matchByCountry picks from the
        // recommend_apps resource with no cap.
        if ((recommendApps != null && recommendApps.size() != 0) || (totalRecommendApps != null && totalRecommendApps.size() != 0)) {
            //按给定的包名表匹配
            List<PackageInfo> fixedMatched = pickTopMatches(allApps, recommendApps, totalRecommendApps);
            if (fixedMatched != null && fixedMatched.size() > 0) {
                matchApps.addAll(fixedMatched);
                // matchSize is set only in this branch, so the country path reports recommend_num
                // as 0 even when it returns apps.
                matchSize = fixedMatched.size();
                for (PackageInfo info : fixedMatched) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("package_name", info.packageName);
                        ReportService.reportEvent("cms_recommend_match_pkg", jsonObject);
                        TraceHelper.logEvent("cms_recommend_match_pkg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            List<PackageInfo> matchByCountry = matchByCountry(allApps);
            if (matchByCountry != null && matchByCountry.size() > 0) {
                matchApps.addAll(matchByCountry);
            }
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // Both counts are sent as strings, unlike the integer match_num in the other reports.
            jsonObject.put("recommend_num", "" + matchSize);
            jsonObject.put("userapp_num", "" + allApps.size());
            ReportService.reportEvent("cms_recommend_match", jsonObject);
            TraceHelper.logEvent("cms_recommend_match");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return matchApps;
    }

    /**
     * Works like addOtherSection but uses the All title. order takes loadMode, and selected is
     * true only when the page list was empty.
     */
    private void addAllSection(int current, List<HomeItem> list, List<ApkData> pageApps) {
        TextItem otherCategory = new TextItem();

        otherCategory.title = activity.getString(R.string.list_app_all);

        otherCategory.order = current;
        otherCategory.selected = list.isEmpty();
        list.add(otherCategory);
        list.addAll(pageApps);
    }


    /**
     * 根据与预定义列表匹配结果过滤
     */
    final List<PackageInfo> filterByMap(List<PackageInfo> appList, Map<String, String> packagesMap) {

        // A null input gives an empty list.
        if (appList == null) {
            return new ArrayList<>();
        }

        List<PackageInfo> newAppList = new ArrayList<>();
        // With a non-empty map, it keeps the apps named in the map and orders them by the map's
        // key order. Otherwise it takes matchByCountry's picks and orders them by the
        // recommend_apps array.
        if (packagesMap != null && packagesMap.size() != 0) {
            for (PackageInfo appInfo : appList) {
                if (packagesMap != null && packagesMap.get(appInfo.packageName) != null) {
                    newAppList.add(appInfo);
                }
            }
            sortByRecommendOrder(newAppList, packagesMap);
        } else {
            List<PackageInfo> matchByCountry = matchByCountry(appList);
            if (matchByCountry != null && matchByCountry.size() > 0) {
                newAppList.addAll(matchByCountry);
            }
            sortByRecommendOrder(newAppList, null);
        }

        return newAppList;
    }


    /**
     * 按appList的顺序选出最多三个匹配的条目
     * 先选出包名在recommendApps中的应用，满三个即返回
     * 不满三个时，再选出包名在socialApps中的应用，直到满三个
     *
     * @param appList       待匹配应用列表
     * @param recommendApps 优先匹配的包名表
     * @param socialApps    其次匹配的包名表
     * @return 匹配结果
     */
    List<PackageInfo> pickTopMatches(List<PackageInfo> appList, Map<String, String> recommendApps, Map<String, String> socialApps) {
        // Unlike the other matchers, a null appList returns null rather than an empty list.
        if (appList == null) {
            return null;
        }
        int matchSize = 0;
        List<PackageInfo> matchApps = new ArrayList<PackageInfo>();

        for (PackageInfo appInfo : appList) {
            // Checked before each app, so the loop ends as soon as the third match is added.
            if (matchSize == MAX_MATCHES) {
                break;
            }
            if (recommendApps != null && recommendApps.get(appInfo.packageName) != null) {
                matchApps.add(appInfo);
                matchSize++;

            }
        }
        if (matchSize < MAX_MATCHES) {
            // The second pass starts again from the top of appList. For example, if the recommend
            // table matches only A and the social table matches B, C and D, list order B, A, C, D
            // gives [A, B, C].
            for (PackageInfo appInfo : appList) {
                if (matchSize == MAX_MATCHES) {
                    break;
                }
                if (socialApps != null && socialApps.get(appInfo.packageName) != null) {
                    matchApps.add(appInfo);
                    matchSize++;
                }
            }
        }
        return matchApps;
    }

    private List<PackageInfo> matchByCountry(List<PackageInfo> allInstalledApp) {
        // The result follows the order of the recommend_apps array, not of the installed list.
        // Each hit is reported as match_by_country_pkg, then the total as match_by_country; a null
        // activity returns an empty list with no report.
        if (activity == null) {
            return new ArrayList<>();
        }
        List<PackageInfo> recommendList = new ArrayList<>();
        String[] filterPackages = activity.getResources().getStringArray(R.array.recommend_apps);
        Map<String, PackageInfo> map = new HashMap<>();
        // Indexes the installed apps by package name, iterating a CopyOnWriteArrayList copy of the
        // input. If a name occurs twice, the later entry wins.
        List<PackageInfo> copyApps = new CopyOnWriteArrayList<>(allInstalledApp);
        for (PackageInfo packageInfo : copyApps) {
            map.put(packageInfo.packageName, packageInfo);

        }

        for (int i = 0; i < filterPackages.length; i++) {
            if (map.get(filterPackages[i]) != null) {
                recommendList.add(map.get(filterPackages[i]));
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("pkg", filterPackages[i]);
                    ReportService.reportEvent("match_by_country_pkg", jsonObject);
                    TraceHelper.logEvent("match_by_country_pkg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("match_num", recommendList.size());
            ReportService.reportEvent("match_by_country", jsonObject);
            TraceHelper.logEvent("match_by_country");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return recommendList;
    }

    @Override
    public void showLoading() {
        registerPackageReceiver();
    }

}
