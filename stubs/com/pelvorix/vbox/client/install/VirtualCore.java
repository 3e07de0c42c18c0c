package com.pelvorix.vbox.client.install;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;
import android.util.AtomicFile;

import com.bellevo.ui.inf.LibComponentProxy;
import com.bellevo.ui.inf.LibPhoneInfoProxy;
import com.bellevo.ui.inf.LibTaskDescriptionProxy;
import com.pelvorix.vbox.client.VirtualClient;
import com.pelvorix.vbox.client.compat.gms.ClientConstants;
import com.pelvorix.vbox.client.env.EnvConstants;
import com.pelvorix.vbox.client.hooks.base.BaseHook;
import com.pelvorix.vbox.client.hooks.clipboard.ClipboardHook;
import com.pelvorix.vbox.client.hooks.connectivity.ConnectivityHook;
import com.pelvorix.vbox.client.hooks.content.ContentServiceHook;
import com.pelvorix.vbox.client.hooks.power.PowerWhitelistHook;
import com.pelvorix.vbox.client.hooks.restrictions.RestrictionsHook;
import com.pelvorix.vbox.client.stub.StubConfig;
import com.pelvorix.vbox.os.LocalUserManager;
import com.pelvorix.vbox.parcel.EsInstallResult;
import com.pelvorix.vbox.parcel.EsInstalledApkInfo;
import com.pelvorix.vbox.server.esservice.activity.ServiceConfig;
import com.pelvorix.vbox.server.esservice.activity.VirtualActivityManagerService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import openref.android.app.ActivityThread;

/**
 * Stand-in for the app-virtualisation engine's core. The engine itself (installing other APKs into
 * this app's processes, hooking their system calls, hosting their components) is not in the
 * project and no package serves it. This stand-in keeps the engine's bookkeeping for real and runs
 * no other app's code:
 * - the clones (package, APK path, install flags, users, launched users) are kept in the app's
 *   files (app_vbox/apps), so every process of the app reads the same list;
 * - install reads the APK's package info through the host's package manager: an APK file, or an
 *   app on the device installed from that path;
 * - a clone is launched by starting the package's own launcher activity through the host
 *   (VirtualActivityManagerService);
 * - the process callback fires main, then server in the main process (the stand-in's server runs
 *   there), virtual in a process named with EnvConstants.VIRTUAL_PROCESS_SUFFIX, local in others;
 *   a virtual process first gets the engine's hooks on the system services a clone calls.
 * Shortcuts, dex optimisation and the phone-info, component and task-description delegates have
 * no effect here.
 */
public class VirtualCore {
    /**
     * The engine registers a clone's manifest receivers in the host, where Android refuses a
     * process more than 1000 receivers: all clones together stay under that.
     */
    public static final int RECEIVER_LIMIT = 1000;
    public static int hostUid = Process.myUid();
    private static final VirtualCore sCore = new VirtualCore();
    private static final String APPS = "apps";
    private static final String TAG = "VirtualCore";

    private Context context;
    private boolean engineEnabled;
    private volatile boolean installing;
    private final UidManager uidManager = new UidManager();

    public static VirtualCore get() {
        return sCore;
    }

    public static Object mainThread() {
        return ActivityThread.currentActivityThread.call();
    }

    /**
     * In the main process the server counts as started once the app's start has run.
     */
    public void startup(Context context, ServiceConfig config) {
        this.context = context;
        if (isMainProcess()) {
            new Handler(Looper.getMainLooper()).post(config::onServerStarted);
        }
    }

    public Context getContext() {
        return context;
    }

    public void waitForEngine() {
        // startup has made the engine ready before anything in the process runs
    }

    public void setProcessCallback(ProcessCallback callback) {
        if (isMainProcess()) {
            callback.onMainProcess();
            callback.onServerProcess();
        } else if (isVirtualAppProcess()) {
            installHooks();
            callback.onVirtualProcess();
        } else {
            callback.onLocalProcess();
        }
    }

    /**
     * A hook whose service this device lacks is left out.
     */
    private void installHooks() {
        List<Callable<BaseHook>> hooks = Arrays.asList(ClipboardHook::new, ConnectivityHook::new,
                ContentServiceHook::new, PowerWhitelistHook::new, RestrictionsHook::new);
        for (Callable<BaseHook> hook : hooks) {
            try {
                hook.call().install();
            } catch (Throwable e) {
                Log.w(TAG, "hook not installed", e);
            }
        }
    }

    private String processName() {
        return ActivityThread.getProcessName.call(mainThread());
    }

    /**
     * The main process has the application's process name, by default its package name.
     */
    public boolean isMainProcess() {
        String main = context.getApplicationInfo().processName;
        return processName().equals(main != null ? main : context.getPackageName());
    }

    public boolean isVirtualAppProcess() {
        return processName().endsWith(EnvConstants.VIRTUAL_PROCESS_SUFFIX);
    }

    public boolean isAppProcess() {
        return isVirtualAppProcess();
    }

    public void setServerCrashListener(ServerCrashListener listener) {
        // the server runs in the main process here, so it can't crash apart from it
    }

    public void setRequestCallback(InstallCallback callback) {
        // a clone would ask through this to install or remove an app; no clone's code runs here
    }

    /**
     * The clone this process runs.
     */
    public String getCurrentPackage() {
        return VirtualClient.getCurrentPackage();
    }

    /**
     * The directory of the current clone's APK under the engine's app directory.
     */
    public String getAppBaseDirName() {
        return getCurrentPackage();
    }

    public UidManager getUidManager() {
        return uidManager;
    }

    /**
     * The engine's native layer names the package behind a binder call it lets through; the
     * stand-in loads no native layer, so nothing asks.
     */
    public void registerCallerPackage(String packageName) {
    }

    public DeathCallback getDeathCallback() {
        return null;
    }

    public boolean isEngineEnabled() {
        return engineEnabled;
    }

    public void setEngineEnabled(boolean enabled) {
        engineEnabled = enabled;
    }

    public String getHostPackage() {
        return StubConfig.HOST_PACKAGE_NAME;
    }

    public PackageManager getPackageManager() {
        return context.getPackageManager();
    }

    public Resources getResources(String packageName) {
        try {
            return getPackageManager().getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            throw new Resources.NotFoundException(packageName);
        }
    }

    public boolean isX32Exist() {
        try {
            getPackageManager().getPackageInfo(StubConfig.X32_PLUGIN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * An app without native code runs on either runtime.
     */
    public boolean is64BitsApp(String packageName) {
        try {
            String abi = getPackageManager().getApplicationInfo(packageName, 0).primaryCpuAbi;
            return abi == null ? Process.is64Bit() : abi.contains("64");
        } catch (PackageManager.NameNotFoundException e) {
            return Process.is64Bit();
        }
    }

    public boolean hasSameRuntime(String packageName) {
        return is64BitsApp(packageName) == Process.is64Bit();
    }

    public boolean isIgnorePkg(String packageName) {
        try {
            return ClientConstants.isIgnored(getPackageManager().getApplicationInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    public List<PackageInfo> getAllOutsideInstalledApps() {
        return getPackageManager().getInstalledPackages(0);
    }

    public List<PackageInfo> getOutsideRealInstalledApps() {
        return getAllOutsideInstalledApps();
    }

    /**
     * The device's apps that may be cloned: not the system's (ClientConstants.isIgnored).
     */
    public List<PackageInfo> getOutsideInstalledApps() {
        List<PackageInfo> apps = new ArrayList<>();
        for (PackageInfo info : getAllOutsideInstalledApps()) {
            if (info.applicationInfo != null && !ClientConstants.isIgnored(info.applicationInfo)) {
                apps.add(info);
            }
        }
        return apps;
    }

    /**
     * The APKs in dir that can be read, leaving out the packages in blackList.
     */
    public List<PackageInfo> findAndParseApks(File dir, List<String> blackList) {
        List<PackageInfo> apks = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                PackageInfo info = file.getName().endsWith(".apk") ? parseApk(file.getPath(), 0) : null;
                if (info != null && (blackList == null || !blackList.contains(info.packageName))) {
                    apks.add(info);
                }
            }
        }
        return apks;
    }

    /**
     * Reads an APK file, or else finds the device's app installed from that path; null if neither.
     */
    public PackageInfo parseApk(String apkPath, int flags) {
        PackageInfo info = getPackageManager().getPackageArchiveInfo(apkPath, flags);
        if (info != null && info.applicationInfo != null) {
            info.applicationInfo.sourceDir = apkPath;
            info.applicationInfo.publicSourceDir = apkPath;
            return info;
        }
        for (PackageInfo installed : getPackageManager().getInstalledPackages(flags)) {
            if (installed.applicationInfo != null && apkPath.equals(installed.applicationInfo.sourceDir)) {
                return installed;
            }
        }
        return null;
    }

    /**
     * Installs each APK in turn and reports each to the callback as (APK path, package name,
     * success, false, error). The error of an install past RECEIVER_LIMIT starts with "receiver
     * sum".
     */
    public void installPackages(LinkedHashMap<String, Integer> apks, InstallCallback callback) {
        for (Map.Entry<String, Integer> apk : apks.entrySet()) {
            EsInstallResult result = installPackage(apk.getKey(), apk.getValue());
            if (callback != null) {
                callback.onRequestInstall(apk.getKey(), result.packageName, result.isSuccess, false, result.error);
            }
        }
    }

    /**
     * Clones the package for user 0, or updates a clone's APK path and flags while keeping its
     * users and launched users.
     */
    public synchronized EsInstallResult installPackage(String apkPath, int flags) {
        EsInstallResult result = new EsInstallResult();
        installing = true;
        try {
            PackageInfo info = parseApk(apkPath, PackageManager.GET_RECEIVERS);
            if (info == null) {
                result.error = "no package at " + apkPath;
                return result;
            }
            result.packageName = info.packageName;
            int receivers = info.receivers == null ? 0 : info.receivers.length;
            if (receivers > getEnableReceiver(info.packageName)) {
                result.error = "receiver sum of the clones would pass " + RECEIVER_LIMIT;
                return result;
            }
            LinkedHashMap<String, EsInstalledApkInfo> apps = apps();
            EsInstalledApkInfo app = apps.get(info.packageName);
            if (app == null) {
                app = new EsInstalledApkInfo();
                app.packageName = info.packageName;
                apps.put(app.packageName, app);
            }
            app.apkPath = apkPath;
            app.installFlags = flags;
            app.receiverCount = receivers;
            app.users.add(0);
            writeState(APPS, apps);
            result.isSuccess = true;
            return result;
        } finally {
            installing = false;
        }
    }

    public boolean isAppInstalling() {
        return installing;
    }

    public void preApkOpt(String packageName) throws IOException {
        // the stand-in runs no clone's code, so there is no dex to optimise
    }

    /**
     * Clones an already cloned package for another existing user.
     */
    public boolean installPackageAsUser(int userId, String packageName) {
        if (getInstalledAppInfo(packageName, 0) == null || LocalUserManager.getInstance().getUserInfo(userId) == null) {
            return false;
        }
        setInstalled(packageName, userId, true);
        return true;
    }

    public synchronized void setInstalled(String packageName, int userId, boolean installed) {
        LinkedHashMap<String, EsInstalledApkInfo> apps = apps();
        EsInstalledApkInfo app = apps.get(packageName);
        if (app != null) {
            if (installed) {
                app.users.add(userId);
            } else {
                app.users.remove(userId);
                app.launchedUsers.remove(userId);
            }
            writeState(APPS, apps);
        }
    }

    public synchronized void uninstallPackage(String packageName, boolean forceClean) {
        LinkedHashMap<String, EsInstalledApkInfo> apps = apps();
        if (apps.remove(packageName) != null) {
            writeState(APPS, apps);
        }
        forceStopPackage(packageName, -1);
    }

    /**
     * The clone goes with its last user.
     */
    public synchronized boolean uninstallPackageAsUser(String packageName, int userId) {
        if (!isAppInstalledAsUser(userId, packageName)) {
            return false;
        }
        setInstalled(packageName, userId, false);
        if (getInstalledAppInfo(packageName, 0).users.isEmpty()) {
            uninstallPackage(packageName, false);
        }
        return true;
    }

    public boolean isAppInstalledAsUser(int userId, String packageName) {
        EsInstalledApkInfo app = getInstalledAppInfo(packageName, 0);
        return app != null && app.users.contains(userId);
    }

    public List<EsInstalledApkInfo> getInstalledApps(int flags) {
        return new ArrayList<>(apps().values());
    }

    public EsInstalledApkInfo getInstalledAppInfo(String packageName, int flags) {
        return apps().get(packageName);
    }

    /**
     * How many receivers the package may bring: RECEIVER_LIMIT less those of the other clones.
     */
    public int getEnableReceiver(String packageName) {
        int used = 0;
        for (EsInstalledApkInfo app : apps().values()) {
            if (!app.packageName.equals(packageName)) {
                used += app.receiverCount;
            }
        }
        return RECEIVER_LIMIT - used;
    }

    public boolean exceedsReceiverLimit(int excess) {
        return excess > 0;
    }

    public String[] getPkgPermission(String packageName) {
        EsInstalledApkInfo app = getInstalledAppInfo(packageName, 0);
        PackageInfo info = app == null ? null : parseApk(app.apkPath, PackageManager.GET_PERMISSIONS);
        return info == null ? null : info.requestedPermissions;
    }

    /**
     * The package's launcher intent from the host, for a package cloned for that user.
     */
    public Intent getLaunchIntent(String packageName, int userId) {
        return isAppInstalledAsUser(userId, packageName) ? getPackageManager().getLaunchIntentForPackage(packageName) : null;
    }

    public boolean isPackageLaunchable(String packageName) {
        return getLaunchIntent(packageName, 0) != null;
    }

    public ActivityInfo resolveActivityInfo(Intent intent, int userId) {
        String packageName = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
        if (!isAppInstalledAsUser(userId, packageName)) {
            return null;
        }
        ResolveInfo info = getPackageManager().resolveActivity(intent, 0);
        return info == null ? null : info.activityInfo;
    }

    public synchronized void setPackageLaunch(int userId, String packageName, boolean launched) {
        LinkedHashMap<String, EsInstalledApkInfo> apps = apps();
        EsInstalledApkInfo app = apps.get(packageName);
        if (app != null) {
            if (launched) {
                app.launchedUsers.add(userId);
            } else {
                app.launchedUsers.remove(userId);
            }
            writeState(APPS, apps);
        }
    }

    /**
     * userId -1 means every user; the stand-in keeps one running entry per package.
     */
    public void forceStopPackage(String packageName, int userId) {
        VirtualActivityManagerService.get().stopPackage(packageName);
    }

    public void killApp(String packageName, int userId) {
        forceStopPackage(packageName, userId);
    }

    public void setHomeAppPid(int pid) {
        // no clone process is started here, so none needs to know the home screen's pid
    }

    /**
     * The app pins its own shortcuts (ShortcutUtils); the stand-in makes none.
     */
    public boolean createShortcut(int userId, String packageName, ShortcutCallback callback) {
        return false;
    }

    public boolean createShortcut(int userId, String packageName, Intent splash, String dest, Drawable icon, ShortcutCallback callback) {
        return false;
    }

    public boolean createDarkShortcut(int userId, int flag, String packageName, String dest, Drawable icon, Intent splash, ShortcutCallback callback) {
        return false;
    }

    public boolean removeShortcut(int userId, String packageName, Intent shortcut, ShortcutCallback callback) {
        return false;
    }

    public void setPhoneInfoProxy(LibPhoneInfoProxy proxy) {
    }

    public void setComponentProxy(LibComponentProxy proxy) {
    }

    public void setTaskDescriptionProxy(LibTaskDescriptionProxy proxy) {
    }

    private LinkedHashMap<String, EsInstalledApkInfo> apps() {
        return readState(APPS, new LinkedHashMap<>());
    }

    private File stateFile(String name) {
        return new File(context.getDir("vbox", Context.MODE_PRIVATE), name);
    }

    /**
     * The state stored under name, or empty when none is stored.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T extends Serializable> T readState(String name, T empty) {
        try (ObjectInputStream in = new ObjectInputStream(new AtomicFile(stateFile(name)).openRead())) {
            return (T) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return empty;
        }
    }

    public synchronized void writeState(String name, Serializable state) {
        AtomicFile file = new AtomicFile(stateFile(name));
        FileOutputStream out = null;
        try {
            out = file.startWrite();
            ObjectOutputStream objects = new ObjectOutputStream(out);
            objects.writeObject(state);
            objects.flush();
            file.finishWrite(out);
        } catch (IOException e) {
            file.failWrite(out);
            throw new IllegalStateException("engine state not written: " + name, e);
        }
    }

    /**
     * Which other apps' processes may call into a clone: the host's and the clones'.
     */
    public class UidManager {
        public boolean isUidAllowed(List<String> packageNames) {
            if (packageNames != null) {
                for (String packageName : packageNames) {
                    if (getHostPackage().equals(packageName) || getInstalledAppInfo(packageName, 0) != null) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public interface ShortcutCallback {
        String getName(String name);

        Bitmap getIcon(Bitmap icon);
    }

    /**
     * (APK path, package name, success, flag, message) for an install; see installPackages.
     */
    public interface InstallCallback {
        void onRequestInstall(String apkPath, String packageName, boolean success, boolean flag, String message);

        void onRequestUninstall(String packageName);
    }

    public interface ProcessCallback {
        void onMainProcess();

        void onChildProcess();

        void onLocalProcess();

        void onVirtualProcess();

        void onServerProcess();
    }

    public interface ServerCrashListener {
        void onServerCrash();
    }

    public interface DeathCallback {
        void onDeath();
    }

    public abstract static class UiCallback {
    }
}
