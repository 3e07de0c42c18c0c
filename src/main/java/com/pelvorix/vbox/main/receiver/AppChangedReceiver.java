/*
 * Keeps the apps held by LibAppPluginOps in step with host package broadcasts. onReceive takes the
 * package name from the intent data, lets handleX32Removal consume events for the X32 plugin
 * package, and ignores packages with no PackageCache setting. A replacement reinstalls the host
 * APK with the stored install flags, after checkReceiverLimit may uninstall another app chosen by
 * pickPackageToRemove. A removal broadcasts REMOVE_ACTION and, unless replacing, uninstalls the
 * app. The context field is assigned at the start of each onReceive and used by the instance
 * helpers that send broadcasts.
 */
package com.pelvorix.vbox.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.pelvorix.vbox.client.config.apps.AppLists;
import com.pelvorix.vbox.client.stub.StubConfig;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.FeatureFlags;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.database.PackageTables;
import com.pelvorix.vbox.main.util.PackageUtils;
import com.pelvorix.vbox.parcel.EsInstalledApkInfo;
import com.pelvorix.vbox.server.esservice.pm.PackageCache;
import com.pelvorix.vbox.server.esservice.pm.PackageSetting;
import com.bellevo.ui.inf.LibAppPluginOps;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public class AppChangedReceiver extends BroadcastReceiver {
    public static String REMOVE_ACTION = "com.example.vbox.appchanged.remove.action";
    public static String ADD_ACTION = "com.example.vbox.appchanged.add.action";
    public static String PACKAGE_NAME_KEY = "package_name";
    public static final String PACKAGE_SCHEME = "package";
    /**
     * Assigned on each onReceive; instance helpers that broadcast depend on it, so they must run
     * only after onReceive has set it.
     */
    private Context context;

    /**
     * Returns without broadcasting when the stored install flags have bit 0x100 set. Otherwise
     * REMOVE_ACTION is sent even for a replacement, but the app is only uninstalled when not
     * replacing, since the PACKAGE_REPLACED branch reinstalls it.
     */
    private void uninstallAndNotify(String packageName, boolean isReplace) {
        EsInstalledApkInfo installedInfo = LibAppPluginOps.getInstalledAppInfo(packageName, 0);
        if (installedInfo != null && (installedInfo.installFlags & 0x100) != 0) {
            return;
        }
        Intent intent = new Intent(ReceiverConstants.AppChangedActions.REMOVE_ACTION);
        intent.putExtra(PACKAGE_NAME_KEY, packageName);
        context.sendBroadcast(intent);
        if (!isReplace) {
            LibAppPluginOps.uninstallPackage(packageName, false);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        if (intent.getData() == null) {
            return;
        }

        // For data package:com.example.app, getSchemeSpecificPart yields com.example.app.
        final String packageName = intent.getData().getSchemeSpecificPart();
        if (handleX32Removal(packageName, intent)) {
            return;
        }
        // Packages with no cached setting were never installed here, so their host events are
        // ignored.
        PackageSetting pkgSetting = PackageCache.getSetting(packageName);
        if (pkgSetting == null) {
            return;
        }

        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
            // add
            pkgSetting.setInstalled(0, false);
            // Reinstall only happens if installed info is still available, since its installFlags
            // are reused for the new install.
            EsInstalledApkInfo info = LibAppPluginOps.getInstalledAppInfo(packageName, 0);
            if (info != null) {
                installPackage(packageName, info.installFlags);
            }
        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            // remove
            boolean isReplace = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            uninstallAndNotify(packageName, isReplace);
        }
    }

    /**
     * Reinstalls from the host's copy of the APK, returning quietly if the host no longer knows
     * the package or neither source path is set.
     */
    private void installPackage(String packageName, int bindApkFlag) {
        ApplicationInfo ai = PackageUtils.getApplicationInfo(ESApplication.getInstance(), packageName, 0);
        if (ai == null) {
            return;
        }
        AppChangedReceiver.checkReceiverLimit(packageName);

        String path = ai.publicSourceDir;
        if (path == null) {
            path = ai.sourceDir;
        }

        if (!TextUtils.isEmpty(path)) {
            // Example: bindApkFlag 0x80 gives 0x8C and the ADD_ACTION broadcast below is sent;
            // bindApkFlag 0 gives 0x0C and no broadcast, because 8, 4 and 0x400 never set bit
            // 0x80.
            int flagsInstall = bindApkFlag | 8 | 4;
            // 0x400 is added only when the engine is enabled, the cross-runtime feature flag is on
            // and the package's runtime differs.
            if (LibAppPluginOps.getEngineEnabled()
                    && FeatureFlags.isCrossRuntimeInstallEnabled()
                    && !LibAppPluginOps.hasSameRuntime(packageName)) {
                flagsInstall |= 0x400;
            }

            LinkedHashMap<String, Integer> installMap = new LinkedHashMap<>();
            // installPackages takes a path-to-flags map; here it holds a single entry.
            installMap.put(path, flagsInstall);
            LibAppPluginOps.installPackages(installMap, null);

            if ((flagsInstall & 0x80) != 0) {
                Intent addIntent = new Intent(ReceiverConstants.AppChangedActions.ADD_ACTION);
                addIntent.putExtra(PACKAGE_NAME_KEY,
                        packageName);
                context.sendBroadcast(addIntent);
            }
        }
    }

    /**
     * Returns true only when an app was uninstalled. Example: 12 declared receivers with a limit
     * of 10 gives number 2, passed to checkReceiverExceedTheLimit; a limit of 0 or below, no
     * receivers, a count at or under the limit, or an exception before uninstalling returns false.
     */
    public static boolean checkReceiverLimit(String packageName) {
        final int limit = LibAppPluginOps.getInstalledApkEnableReceiver(packageName);
        if (limit <= 0) {
            return false;
        }
        boolean result = false;
        try {
            PackageInfo info =
                    PackageUtils.getPackageInfo(ESApplication.getInstance(), packageName,
                            PackageManager.GET_RECEIVERS);
            if (info.receivers == null) {
                return false;
            }
            final int count = info.receivers.length;
            final int number = count - limit;
            if (number > 0) {
                if (LibAppPluginOps.checkReceiverExceedTheLimit(number)) {
                    String findPackage = pickPackageToRemove();
                    EsLog.d("checkReceiver", " find pkg:" + packageName);
                    if (!TextUtils.isEmpty(findPackage)) {
                        LibAppPluginOps.uninstallPackage(findPackage, false);
                        result = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // Prefers an installed app without a usage record, otherwise the last installed one in the usage map.
    private static String pickPackageToRemove() {
        // pkgSet collects the non-protected apps visited before the loop stops; when no app lacks
        // a usage record, it holds every non-protected installed app, and the fallback only picks
        // from it.
        List<EsInstalledApkInfo> list = LibAppPluginOps.getInstalledApps(0);
        Map<String, Integer> sortMap =
                (LinkedHashMap<String, Integer>) PackageTables.loadOrderedMap(ESApplication.getInstance(), "freq");

        Set<String> pkgSet = new HashSet<>();
        String findPackage = null;

        for (EsInstalledApkInfo info : list) {
            // Packages in AppLists.PROTECTED_PACKAGES are never chosen.
            if (AppLists.PROTECTED_PACKAGES.contains(info.packageName)) {
                continue;
            }
            pkgSet.add(info.packageName);
            if (!sortMap.containsKey(info.packageName)) {
                findPackage = info.packageName;
                break;
            }
        }

        if (TextUtils.isEmpty(findPackage)) {
            List<Map.Entry<String, Integer>> sortedList =
                    new ArrayList<>(sortMap.entrySet());
            // Starting past the last entry lets hasPrevious walk the map's iteration order
            // backwards.
            ListIterator<Map.Entry<String, Integer>> iterator =
                    sortedList.listIterator(sortMap.size());
            while (iterator.hasPrevious()) {
                Map.Entry<String, Integer> entry = iterator.previous();

                if (pkgSet.contains(entry.getKey())) {
                    findPackage = entry.getKey();
                    break;
                }
            }
        }
        // Null when no candidate exists; checkReceiverLimit then uninstalls nothing.
        return findPackage;
    }

    /**
     * Returns true for any event about the X32 plugin package so onReceive stops there; only a
     * non-replacing removal acts, broadcasting REMOVE_ACTION and uninstalling each installed app
     * for which hasSameRuntime is false.
     */
    private boolean handleX32Removal(String packageName, Intent intent) {
        if (StubConfig.X32_PLUGIN_PACKAGE.equals(packageName)) {
            if (!intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                    boolean isReplace = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                    EsLog.d("x32PluginChanged", "remove replacing:" + isReplace);
                    if (!isReplace) {
                        List<EsInstalledApkInfo> list = LibAppPluginOps.getInstalledApps(0);
                        for (EsInstalledApkInfo info : list) {
                            if (!LibAppPluginOps.hasSameRuntime(info.packageName)) {
                                Intent removeIntent =
                                        new Intent(ReceiverConstants.AppChangedActions.REMOVE_ACTION);
                                removeIntent.putExtra(
                                        PACKAGE_NAME_KEY,
                                        info.packageName);
                                context.sendBroadcast(removeIntent);
                                LibAppPluginOps.uninstallPackage(info.packageName, false);
                            }
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }
}
