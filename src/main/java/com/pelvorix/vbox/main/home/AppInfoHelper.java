/*
 * Gathers per-app data for the boost and white-list screens: package labels and icons from the
 * PackageManager, free device memory, and a package white list kept in the preferences from
 * PrefsManager. getRunningApps groups the process list from ActivityManagerClient by package, sums
 * memory and flags white-listed packages, and getKillableProcesses reduces that map to the labels
 * of apps outside the white list. The white list is stored as a count under white_list_proc_size
 * plus one string per index under process_pkg_name_item_N. saveWhiteList writes that layout and
 * getWhiteList reads it back. Most methods are static, while getAppIcon needs an instance from
 * getInstance.
 */
package com.pelvorix.vbox.main.home;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.pelvorix.vbox.client.activity.ActivityManagerClient;
import com.pelvorix.vbox.main.home.models.CleanAppItem;
import com.pelvorix.vbox.main.util.PrefsManager;
import com.bellevo.ui.inf.LibAppPluginOps;
import com.pelvorix.vbox.parcel.ESProcessInfo;
import com.pelvorix.vbox.parcel.EsInstalledApkInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppInfoHelper {

    /**
     * Replaced on each getInstance call; the helper keeps no state of its own.
     */
    public static AppInfoHelper instance;

    /**
     * Returns a newly built helper on every call and stores it in instance.
     */
    public static AppInfoHelper getInstance() {
        instance = new AppInfoHelper();
        return instance;
    }

    public static List<String> getWhiteList() {
        List<String> pkgs = new ArrayList<>();
        SharedPreferences pref = PrefsManager.getPreferences();
        // The stored count decides how many indexed keys are read, so with no count saved the
        // result is empty. An index missing from the preferences adds null to the list.
        int size = pref.getInt("white_list_proc_size", 0);
        for (int index = 0; index < size; index++) {
            String pkg = pref.getString("process_pkg_name_item_" + index, null);
            pkgs.add(pkg);
        }
        return pkgs;
    }

    /**
     * Returns a map keyed by package name. A package running several processes gets one item whose
     * memorySize is the sum of their memUsed values, e.g. two processes of 30 and 20 give 50.
     */
    public static HashMap<String, CleanAppItem> getRunningApps(Context context) {
        List<ESProcessInfo> processInfos = ActivityManagerClient.getInstance()
                .getProcessList();
        HashMap<String, CleanAppItem> apps = new HashMap<>();
        for (int index = 0; index < processInfos.size(); index++) {
            ESProcessInfo processInfo = processInfos.get(index);
            AppInfoHelper helper = AppInfoHelper.getInstance();
            // Label and icon are looked up for every process, repeats included, though only the
            // first process of a package uses them.
            String label = helper.getAppLabel(context, processInfo.packageName);
            Drawable icon = AppInfoHelper.getInstance().getAppIcon(processInfo.packageName, context);
            Long memory = processInfo.memUsed;
            if (apps.keySet().contains(processInfo.packageName)) {
                CleanAppItem item = apps.get(processInfo.packageName);
                item.memorySize += memory;
            } else {
                AppInfoHelper helper1 = AppInfoHelper.getInstance();
                //Determine if it is in the white list
                List<String> whiteList = helper1.getWhiteList();
                // The white list is read again from preferences for each package seen for the
                // first time.
                boolean whiteListed = whiteList.contains(processInfo.packageName);
                // getAppLabel falls back to the package name, so this only skips a package whose
                // label is empty. Because nothing is stored for it, a later process of the same
                // package is checked again.
                if (TextUtils.isEmpty(label)) {
                    continue;
                }
                CleanAppItem item = new CleanAppItem(label, memory, icon, processInfo.packageName, whiteListed);
                apps.put(processInfo.packageName, item);
            }
        }
        return apps;
    }

    public static List<CleanAppItem> getWhiteListApps(Context context) {
        List<CleanAppItem> apps = new ArrayList<>();
        AppInfoHelper helper1 = AppInfoHelper.getInstance();
        List<String> selectWhiteList = helper1.getWhiteList();
        // An empty white list gives an empty result. Packages that are no longer installed still
        // get an item, labelled by their package name and with a null icon.
        if (selectWhiteList.size() > 0 && selectWhiteList != null) {
            for (String pkg : selectWhiteList) {
                AppInfoHelper helper = AppInfoHelper.getInstance();
                String label = helper.getAppLabel(context, pkg);
                Drawable icon = AppInfoHelper.getInstance().getAppIcon(pkg, context);
                CleanAppItem item = new CleanAppItem(label, icon, pkg);
                apps.add(item);
            }
        }
        return apps;
    }

    public static void saveWhiteList(List<String> whiteList) {
        SharedPreferences pref = PrefsManager.getPreferences();
        SharedPreferences.Editor editor = pref.edit();
        // The count is written first. Indexes at or beyond the new size stay in the preferences,
        // but getWhiteList reads only up to the count, so they are ignored.
        editor.putInt("white_list_proc_size", whiteList.size());
        for (int index = 0; index < whiteList.size(); index++) {
            editor.remove("process_pkg_name_item_" + index);
            editor.putString("process_pkg_name_item_" + index, whiteList.get(index));
        }
        // commit writes synchronously, so a getWhiteList call right after this sees the new list.
        editor.commit();
    }

    public static List<CleanAppItem> getNotWhiteListedApps(Context context) {
        // Label and icon are loaded for every installed app, even ones the white list then
        // excludes.
        List<EsInstalledApkInfo> installedApps = LibAppPluginOps.getInstalledApps(0);
        List<CleanAppItem> notWhiteListedApps = new ArrayList<>();
        AppInfoHelper helper1 = AppInfoHelper.getInstance();
        List<String> selectWhiteList = helper1.getWhiteList();
        if (installedApps.size() > 0 && installedApps != null) {
            for (int i = 0; i < installedApps.size(); i++) {
                String packageName = installedApps.get(i).packageName;
                AppInfoHelper helper = AppInfoHelper.getInstance();
                String label = helper.getAppLabel(context, packageName);
                Drawable icon = AppInfoHelper.getInstance().getAppIcon(packageName, context);
                if (!selectWhiteList.contains(packageName)) {
                    CleanAppItem item = new CleanAppItem(label, icon, packageName);
                    notWhiteListedApps.add(item);
                }
            }
        }
        return notWhiteListedApps;
    }

    public static long getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Free memory in bytes as reported by the system; SpeedUpDialog compares two readings of
        // it to show what was freed.
        return mi.availMem;
    }

    public static String getAppLabel(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
            String label = applicationInfo.loadLabel(pm).toString();
            return label;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return packageName;
        }
    }

    /**
     * Turns a byte count into a short size string with a unit, formatted for the activity's
     * locale.
     */
    public static String formatSize(long size, Activity activity) {
        return Formatter.formatFileSize(activity, size);
    }

    public Drawable getAppIcon(String packageName, Context context) {
        Drawable icon = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
            icon = applicationInfo.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return icon;
    }

    public static List<String> getKillableProcesses(Activity activity) {
        // Collects labels, not package names, of running apps outside the white list, in the
        // HashMap's iteration order.
        List<String> labels = new CopyOnWriteArrayList<>();
        Collection<CleanAppItem> apps = AppInfoHelper.getRunningApps(activity).values();
        for (CleanAppItem item : apps) {
            if (!item.inWhiteList) {
                labels.add(item.appName);
            }
        }
        return labels;
    }

}
