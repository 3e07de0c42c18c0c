/*
 * Keeps a sort position for each home-screen entry in a preference store named "HOME_APP_INDEX".
 * Reads go through the PrefStore wrapper and also straight through SharedPreferences of the same
 * name. Callers sort AppInfo lists with sortByIndex, and saveIndexes writes each entry's list
 * position back as a decimal string, which the getters parse into ints. The four mode items (dark,
 * gold, color, sticker) are synthetic entries built on the installed base package's PackageInfo,
 * each with its own key in the same store. One double-checked singleton owns the store.
 */
package com.pelvorix.vbox.main.home.advert;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.control.PrivacyShortcutManager;
import com.pelvorix.vbox.main.home.models.AppInfo;
import com.pelvorix.vbox.main.home.models.AppItem;
import com.pelvorix.vbox.main.home.models.HomeDataSource;
import com.pelvorix.vbox.main.util.PackageUtils;
import com.pelvorix.vbox.main.util.PrefStore;
import com.pelvorix.vbox.main.util.PrefsManager;
import com.bellevo.ui.inf.LibAppPluginOps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 维护已经安装的 app index
 */
public class AppIndexManager {
    /**
     * volatile lets the double-checked lazy init in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile AppIndexManager instance;
    private PrefStore prefs;
    private String tag = "HomeAppIndexManager";

    private String[] defaultPackages = new String[]{
            "com.whatsapp",
    };

    private AppIndexManager() {
        // The application context is used so the long-lived singleton holds no shorter-lived
        // context.
        prefs = new PrefStore(ESApplication.getInstance().getApplicationContext(), "HOME_APP_INDEX");
    }

    /**
     * The outer check skips locking once the instance exists. The inner check, under the lock,
     * stops two threads that both saw null from each building an instance.
     */
    public static AppIndexManager getInstance() {
        if (instance == null) {
            synchronized (AppIndexManager.class) {
                if (instance == null) {
                    instance = new AppIndexManager();
                }
            }
        }

        return instance;
    }

    public int getIndexCount() {
        // Counts every key in the store, so mode-item keys and the privacy-install key are
        // included, not only installed apps.
        Map<String, ?> indexs = prefs.getAll();
        int count = indexs.size();
        return count;
    }

    public void updateIndex(String pkgName, int index) {
        // Null or empty names are ignored, so nothing is stored under an empty key.
        if (!TextUtils.isEmpty(pkgName)) {
            EsLog.d(tag, "updateIndex pkgName is == " + pkgName + " and index is == " + index);
            prefs.put(pkgName, index);
        }

    }

    // 没有保存的 index 时默认为 1023
    public HomeDataSource getPrivacyInstallItem() {
        // Reads the same store as prefs, but directly; a stored value must be a decimal string,
        // e.g. "4" gives sortIndex 4.
        HomeDataSource item = new HomeDataSource();
        item.icon = ESApplication.getInstance().getResources().getDrawable(R.drawable.image_app_privacy);
        item.name = ESApplication.getInstance().getString(R.string.privacy_install_name);
        item.packageName = "com.privacy.install";

        SharedPreferences preferences = ESApplication.getInstance().getSharedPreferences("HOME_APP_INDEX", Context.MODE_PRIVATE);
        String sortIndex = preferences.getString(item.packageName, "");
        if (!TextUtils.isEmpty(sortIndex)) {
            item.sortIndex = Integer.parseInt(sortIndex);
        } else {
            // The large fallback places this entry after every position saveIndexes writes for
            // lists shorter than that.
            item.sortIndex = 1023;
        }

        return item;
    }

    /**
     * Returns the parsed stored position, or 0 when the name is empty or nothing is stored, so an
     * unsaved package ties with whatever was saved at position 0.
     */
    public int getAppIndex(String pkgName) {
        int index = 0;
        if (!TextUtils.isEmpty(pkgName)) {
            // The cast expects the string form written by saveIndex and saveIndexes.
            String s = (String) prefs.get(pkgName, "");
            if (!TextUtils.isEmpty(s)) {
                return Integer.parseInt(s);
            }

            EsLog.d(tag, "getAppIndex index is == " + index);
        }
        return index;
    }

    /**
     * Maps each of the four synthetic mode keys to its builder; any other name yields null, and a
     * null name throws on equals.
     */
    public AppItem getModeItem(String packageName) {
        AppItem item = null;
        if (packageName.equals("com.whatsapp.dark")) {
            item = getDarkModeItem();
        }

        if (packageName.equals("com.whatsapp.gold")) {
            item = getGoldModeItem();
        }

        if (packageName.equals("com.whatsapp.sticker")) {
            item = getStickerModeItem();
        }

        if (packageName.equals("com.whatsapp.color")) {
            item = getColorModeItem();
        }

        return item;
    }

    /**
     * True only for a non-empty name whose stored value is a non-empty string.
     */
    public boolean hasIndex(String pkgName) {
        boolean has = false;
        if (!TextUtils.isEmpty(pkgName)) {
            String s = (String) prefs.get(pkgName, "");
            has = !TextUtils.isEmpty(s);
        }

        return has;
    }

    public void ensureValid(String pkgName, List<AppInfo> apps) {
        TextUtils.isEmpty(pkgName);
    }

    public boolean isWhatsApp(String pkgName) {
        // Exact, case-sensitive match against the base package; a null name throws
        // NullPointerException.
        boolean isWhatsApp = pkgName.equals("com.whatsapp");
        return isWhatsApp;
    }

    public boolean isWhatsAppPackage(String pkgName) {
        boolean isWhatsApp = pkgName.equals("com.whatsapp");
        return isWhatsApp;
    }

    public boolean isInstalledAndEnabled(String pkgName) {

        // Checks install state for user 0 first, and returns false right away when the package is
        // absent there.
        if (!LibAppPluginOps.isAppInstalledAsUser(0, pkgName)) {
            return false;
        }

        // An installed package also needs an install icon registered with PrivacyShortcutManager
        // to count.
        return PrivacyShortcutManager.getInstance().hasInstallIcon(pkgName);
    }

    /**
     * Fills the entry only when the base package's PackageInfo is found; otherwise an empty
     * AppItem with no name or package is returned. The type value (dark 1, gold 2, color 3,
     * sticker 4) tells the mode entries apart.
     */
    public AppItem getDarkModeItem() {
        AppItem appInfo = new AppItem();
        ESApplication.getInstance().getPackageManager();
        PackageInfo pInfo = PackageUtils.getPackageInfo(ESApplication.getInstance(), "com.whatsapp", 0);
        if (pInfo != null) {
            appInfo.icon = ESApplication.getInstance().getResources().getDrawable(R.drawable.icon_whatsapp_dark);
            appInfo.name = "Dark Mode";
            appInfo.packageName = "com.whatsapp.dark";
            appInfo.packageInfo = pInfo;
            appInfo.type = 1;
            SharedPreferences preferences = ESApplication.getInstance().getSharedPreferences("HOME_APP_INDEX", Context.MODE_PRIVATE);
            String s = preferences.getString(appInfo.packageName, "");
            if (!TextUtils.isEmpty(s)) {
                // With no saved value, sortIndex keeps the AppItem default.
                appInfo.sortIndex = Integer.parseInt(s);
            }
            boolean b = LibAppPluginOps.isAppInstalledAsUser(0, "com.whatsapp");
            appInfo.pinned = b;// 复用一下 pinned，区分 app 是否已安装
        }

        return appInfo;
    }

    /**
     * Same construction as getDarkModeItem, tagged with type 3 and its own index key.
     */
    public AppItem getColorModeItem() {
        AppItem appInfo = new AppItem();
        ESApplication.getInstance().getPackageManager();
        PackageInfo pInfo = PackageUtils.getPackageInfo(ESApplication.getInstance(), "com.whatsapp", 0);
        if (pInfo != null) {
            appInfo.icon = ESApplication.getInstance().getResources().getDrawable(R.drawable.icon_whatsapp_color_module);
            appInfo.name = "Color Mode";
            appInfo.packageName = "com.whatsapp.color";
            appInfo.packageInfo = pInfo;
            appInfo.type = 3;
            SharedPreferences preferences = ESApplication.getInstance().getSharedPreferences("HOME_APP_INDEX", Context.MODE_PRIVATE);
            String s = preferences.getString(appInfo.packageName, "");
            if (!TextUtils.isEmpty(s)) {
                appInfo.sortIndex = Integer.parseInt(s);
            }
            boolean b = LibAppPluginOps.isAppInstalledAsUser(0, "com.whatsapp");
            appInfo.pinned = b;// 复用一下 pinned，区分 app 是否已安装
        }

        return appInfo;
    }

    /**
     * Same construction as getDarkModeItem, tagged with type 2 and its own index key.
     */
    public AppItem getGoldModeItem() {
        AppItem appInfo = new AppItem();
        ESApplication.getInstance().getPackageManager();
        PackageInfo pInfo = PackageUtils.getPackageInfo(ESApplication.getInstance(), "com.whatsapp", 0);
        if (pInfo != null) {
            appInfo.icon = ESApplication.getInstance().getResources().getDrawable(R.drawable.icon_whatsapp_gold);
            appInfo.name = "Gold Mode";
            appInfo.packageName = "com.whatsapp.gold";
            appInfo.packageInfo = pInfo;
            appInfo.type = 2;
            SharedPreferences preferences = ESApplication.getInstance().getSharedPreferences("HOME_APP_INDEX", Context.MODE_PRIVATE);
            String s = preferences.getString(appInfo.packageName, "");
            if (!TextUtils.isEmpty(s)) {
                appInfo.sortIndex = Integer.parseInt(s);
            }

            boolean b = LibAppPluginOps.isAppInstalledAsUser(0, "com.whatsapp");
            appInfo.pinned = b;// 复用一下 pinned，区分 app 是否已安装
        }
        return appInfo;
    }

    /**
     * Same construction as the other mode items with type 4, plus a hidden flag.
     */
    public AppItem getStickerModeItem() {
        AppItem appInfo = new AppItem();
        ESApplication.getInstance().getPackageManager();
        PackageInfo pInfo = PackageUtils.getPackageInfo(ESApplication.getInstance(), "com.whatsapp", 0);
        if (pInfo != null) {
            appInfo.icon = ESApplication.getInstance().getResources().getDrawable(R.drawable.sticker_icon);
            appInfo.name = "Magic Sticker";
            appInfo.packageName = "com.whatsapp.sticker";
            appInfo.packageInfo = pInfo;

            appInfo.type = 4;

            // The flag defaults to true when it was never written, so the sticker entry starts
            // hidden until something stores false.
            boolean hidden = PrefsManager.getPrefs().getBoolean("KEY_SHOW_STICKER_GUIDE", true);
            appInfo.hidden = hidden;

            SharedPreferences preferences = ESApplication.getInstance().getSharedPreferences("HOME_APP_INDEX", Context.MODE_PRIVATE);
            String s = preferences.getString(appInfo.packageName, "");
            if (!TextUtils.isEmpty(s)) {
                appInfo.sortIndex = Integer.parseInt(s);
            }
            boolean b = LibAppPluginOps.isAppInstalledAsUser(0, "com.whatsapp");
            appInfo.pinned = b;// 复用一下 pinned，区分 app 是否已安装
        }

        return appInfo;
    }

    /**
     * Sorts in place, ascending by getSortIndex. Collections.sort is stable, so entries with equal
     * indexes keep their relative order.
     */
    public void sortByIndex(List<AppInfo> appItems) {

        Collections.sort(appItems, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo o1, AppInfo o2) {
                int i1 = o1.getSortIndex();
                int i2 = o2.getSortIndex();
                // Explicit -1/0/1 results avoid the overflow that subtracting two large ints could
                // cause.
                if (i1 > i2) {
                    return 1;
                } else if (i1 == i2) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
    }

    /**
     * Writes each entry's list position as a string; e.g. [A, B, C] stores A="0", B="1", C="2". An
     * entry with a null package is skipped but still uses up its position number.
     */
    public void saveIndexes(List<AppInfo> appItems) {

        for (int i = 0; i < appItems.size(); i++) {
            AppInfo appItem = appItems.get(i);
            String pkgName = appItem.getPackageName();
            if (appItem.getPackageName() != null) {
                prefs.put(pkgName, i + "");
            }
        }
    }

    public void saveIndex(String pkgName, int index) {
        // -1 means "no position" and is never stored.
        if (!TextUtils.isEmpty(pkgName) && index != -1) {
            prefs.put(pkgName, index + "");
        }
    }

    public void removeIndex(String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            prefs.remove(pkgName);
        }
    }

    /**
     * Matches are gathered in a separate list and removed afterwards, so appItems is never changed
     * while it is being indexed.
     */
    public void removeMatchingItems(List<AppInfo> appItems, AppInfo appInfo) {
        List<AppInfo> list = new ArrayList<>();
        for (int i = 0; i < appItems.size(); i++) {
            AppInfo item = appItems.get(i);
            if (item.getPackageName() != null) {
                // Removes every entry whose package equals appInfo's, including duplicates.
                if (item.getPackageName().equals(appInfo.getPackageName())) {
                    list.add(item);
                }


            }

            if (appInfo.getPackageName() != null) {
                // When the removed entry is the base package, entries named "Dark Mode" go too,
                // since that tile is built on the base app.
                if (appInfo.getPackageName().equals("com.whatsapp")) {
                    if (item.getName().equals("Dark Mode")) {
                        list.add(item);

                    }
                }
            }

        }

        // removeAll drops every element equal to any collected item.
        appItems.removeAll(list);
    }
}
