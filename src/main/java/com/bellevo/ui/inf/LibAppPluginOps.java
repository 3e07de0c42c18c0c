/*
 * Static facade over the VirtualCore singleton: almost every method calls VirtualCore.get() on
 * each use, forwards its arguments and returns the result unchanged. The listener types declared
 * here (OnCreateShortcutListener, ApkRequestListener and VboxInit) are wrapped in anonymous
 * VirtualCore callback adapters. Each adapter checks its listener for null on every call, so
 * callers may pass null: shortcut adapters then return null, and the install and process adapters
 * do nothing. The only local error handling is in getInsidePackageInfo, which turns a missing
 * package into null, and in startup, which catches and prints any Throwable.
 */
package com.bellevo.ui.inf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.pelvorix.vbox.client.install.VirtualCore;
import com.pelvorix.vbox.parcel.EsInstallResult;
import com.pelvorix.vbox.parcel.EsInstalledApkInfo;
import com.pelvorix.vbox.server.esservice.activity.ServiceConfig;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;

public class LibAppPluginOps {
    /**
     * Forwards only the user id and package name. The adapter hands the name and bitmap that
     * VirtualCore supplies to the listener and passes back whatever the listener returns.
     */
    public static void createShortcut(int userId, String packageName, final OnCreateShortcutListener listener) {
        VirtualCore.get().createShortcut(userId, packageName, new VirtualCore.ShortcutCallback() {
            @Override
            public String getName(String name) {
                // The null test runs on every callback rather than once at creation, so a null
                // listener is valid for the adapter's whole lifetime.
                if (listener != null){
                    return listener.getName(name);
                }
                return null;
            }
            @Override
            public Bitmap getIcon(Bitmap icon) {
                if (listener != null){
                    return listener.getIcon(icon);
                }
                return null;
            }
        });
    }

    /**
     * Same adapter as the two-argument form, but also forwards dest and the drawable icon, with
     * null passed in the slot between packageName and dest.
     */
    public static void createShortcut(int userId, String packageName, String dest, Drawable shortcutIcon, final OnCreateShortcutListener listener) {
        VirtualCore.get().createShortcut(userId, packageName, null, dest, shortcutIcon, new VirtualCore.ShortcutCallback() {
            @Override
            public String getName(String name) {
                if (listener != null){
                    return listener.getName(name);
                }
                return null;
            }
            @Override
            public Bitmap getIcon(Bitmap icon) {
                if (listener != null){
                    return listener.getIcon(icon);
                }
                return null;
            }
        });
    }

    /**
     * Forwards flag as well as the usual arguments. Unlike createShortcut, the null argument sits
     * after the drawable, just before the callback.
     */
    public static void createDarkShortcut(int userId, int flag, String packageName, String dest, Drawable shortcutIcon, final OnCreateShortcutListener listener) {
        VirtualCore.get().createDarkShortcut(userId, flag, packageName, dest, shortcutIcon, null, new VirtualCore.ShortcutCallback() {
            @Override
            public String getName(String name) {
                if (listener != null){
                    return listener.getName(name);
                }
                return null;
            }
            @Override
            public Bitmap getIcon(Bitmap icon) {
                if (listener != null){
                    return listener.getIcon(icon);
                }
                return null;
            }
        });
    }

    public static boolean isAppInstalledAsUser(int userId, String packageName) {
        return VirtualCore.get().isAppInstalledAsUser(userId, packageName);
    }

    public static List<EsInstalledApkInfo> getInstalledApps(int source) {
        return VirtualCore.get().getInstalledApps(source);
    }

    public static EsInstalledApkInfo getInstalledAppInfo(String packageName, int flags) {
        return VirtualCore.get().getInstalledAppInfo(packageName, flags);
    }

    public static List<PackageInfo> getAllOutsideInstalledApps() {
        return VirtualCore.get().getAllOutsideInstalledApps();
    }

    public static List<PackageInfo> getOutsideRealInstalledApps() {
        return VirtualCore.get().getOutsideRealInstalledApps();
    }

    public static int getInstalledApkEnableReceiver(String packageName) {
        return VirtualCore.get().getEnableReceiver(packageName);
    }

    public static boolean hasSameRuntime(String packageName) {
        return VirtualCore.get().hasSameRuntime(packageName);
    }

    public static boolean is64BitsApp(String packageName) {
        return VirtualCore.get().is64BitsApp(packageName);
    }

    public static String getHostPkg() {
        return VirtualCore.get().getHostPackage();
    }

    /**
     * Uses the PackageManager obtained from VirtualCore, the same object that getPackageManager
     * returns. A NameNotFoundException is printed and becomes a null return, so callers must check
     * for null.
     */
    public static PackageInfo getInsidePackageInfo(String packageName, int flag) {
        try {
            PackageManager pm = VirtualCore.get().getPackageManager();
            return pm.getPackageInfo(packageName, flag);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Intent getLaunchIntent(String packageName, int user) {
        return VirtualCore.get().getLaunchIntent(packageName, user);
    }

    public static EsInstallResult installPackage(String apkPath, int flags) {
        return VirtualCore.get().installPackage(apkPath, flags);
    }

    /**
     * The LinkedHashMap is passed straight to installPackages, so its insertion order reaches
     * VirtualCore intact. Install and uninstall requests raised during the call are relayed to
     * requestListener, or dropped when it is null. The boolean named x32 here is forwarded by
     * position into the listener's parameter named x64.
     */
    public static void installPackages(LinkedHashMap<String, Integer> apkInfoMap, final ApkRequestListener requestListener) {
        VirtualCore.get().installPackages(apkInfoMap, new VirtualCore.InstallCallback() {
            @Override
            public void onRequestInstall(String packageName, String path, boolean isUpdate, boolean x32, String installerPkg) {
                if (requestListener != null) {
                    requestListener.onRequestInstall(packageName, path, isUpdate, x32, installerPkg);
                }
            }
            @Override
            public void onRequestUninstall(String pkg) {
                if (requestListener != null) {
                    requestListener.onRequestUninstall(pkg);
                }
            }
        });
    }

    public static boolean installPackageAsUser(int userId, String packageName) {
        return VirtualCore.get().installPackageAsUser(userId, packageName);
    }

    public static void preApkOpt(String packageName) throws IOException {
        VirtualCore.get().preApkOpt(packageName);
    }

    public static void uninstallPackage(String packageName, boolean forceClean) {
        VirtualCore.get().uninstallPackage(packageName, forceClean);
    }

    public static boolean uninstallPackageAsUser(String packageName, int userId) {
        return VirtualCore.get().uninstallPackageAsUser(packageName, userId);
    }

    /**
     * Always passes -1 as the second argument to forceStopPackage, so callers cannot choose a
     * value for it.
     */
    public static void forceStopApp(String packageName) {
        VirtualCore.get().forceStopPackage(packageName, -1);
    }

    public static void setHomeAppPid(int pid) {
        VirtualCore.get().setHomeAppPid(pid);
    }

    public static String[] getPkgPermission(String packageName) {
        return VirtualCore.get().getPkgPermission(packageName);
    }

    public static boolean isMainProcess() {
        return VirtualCore.get().isMainProcess();
    }

    public static boolean isAppInstalling() {
        return VirtualCore.get().isAppInstalling();
    }

    /**
     * Any Throwable from startup, including Errors, is printed and swallowed, so this method
     * returns normally whether or not startup succeeded.
     */
    public static void startup(Context context, ServiceConfig serviceConfig) {
        try {
            VirtualCore.get().startup(context, serviceConfig);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void setEngineEnabled(boolean enabled) {
        VirtualCore.get().setEngineEnabled(enabled);
    }

    /**
     * Reads the same isEngineEnabled value as engineEnabled, so the two methods always agree.
     */
    public static boolean getEngineEnabled() {
        return VirtualCore.get().isEngineEnabled();
    }

    public static void waitForEngine() {
        VirtualCore.get().waitForEngine();
    }

    /**
     * Registers a ProcessCallback that relays each process-type notification to the matching
     * VboxInit hook. The single mismatch in names is that onVirtualProcess calls onVboxProcess. A
     * null vboxInit makes every notification a no-op.
     */
    public static void initialize(final VboxInit vboxInit) {
        VirtualCore.get().setProcessCallback(new VirtualCore.ProcessCallback() {
            @Override
            public void onMainProcess() {
                if (vboxInit != null) {
                    vboxInit.onMainProcess();
                }
            }
            @Override
            public void onChildProcess() {
                if (vboxInit != null) {
                    vboxInit.onChildProcess();
                }
            }
            @Override
            public void onLocalProcess() {
                if (vboxInit != null) {
                    vboxInit.onLocalProcess();
                }
            }
            @Override
            public void onVirtualProcess() {
                if (vboxInit != null) {
                    vboxInit.onVboxProcess();
                }
            }
            @Override
            public void onServerProcess() {
                if (vboxInit != null) {
                    vboxInit.onServerProcess();
                }
            }
        });
    }

    /**
     * Shortcut customisation hook: each method receives the value VirtualCore passes in, and its
     * return value is handed back to VirtualCore in place of that value.
     */
    public interface OnCreateShortcutListener {
        String getName(String name);

        Bitmap getIcon(Bitmap bitmap);
    }

    /**
     * Returns VirtualCore's boolean result, using the same null-tolerant listener adapter as
     * createShortcut.
     */
    public static boolean removeShortcut(int userId, String packageName, Intent shortcut, final OnCreateShortcutListener listener) {
        return VirtualCore.get().removeShortcut(userId, packageName, shortcut, new VirtualCore.ShortcutCallback() {
            @Override
            public String getName(String name) {
                if (listener != null) {
                    return listener.getName(name);
                }
                return null;
            }
            @Override
            public Bitmap getIcon(Bitmap icon) {
                if (listener != null) {
                    return listener.getIcon(icon);
                }
                return null;
            }
        });
    }

    /**
     * Stores the phone-info proxy in VirtualCore. setComponentDelegate and
     * setTaskDescriptionDelegate below do the same for their proxies, and none of them checks its
     * argument for null.
     */
    public static void setPhoneInfoDelegate(LibPhoneInfoProxy phoneInfoProxy) {
        VirtualCore.get().setPhoneInfoProxy(phoneInfoProxy);
    }

    /**
     * Every hook has an empty default body, so subclasses override only the process types they
     * handle. The class is abstract without abstract methods, which means it must be subclassed,
     * even anonymously, before initialize can receive one.
     */
    public static abstract class VboxInit {
        public void onMainProcess() {

        }
        public void onChildProcess() {

        }
        public void onLocalProcess() {

        }
        public void onVboxProcess() {

        }
        public void onServerProcess() {

        }
    }

    public static boolean isPackageLaunchable(String packageName) {
        return VirtualCore.get().isPackageLaunchable(packageName);
    }

    /**
     * Adds no members: it only exposes VirtualCore.UiCallback under this package's name, so
     * callers can extend it without referring to VirtualCore.
     */
    public abstract static class LibUiCallback extends VirtualCore.UiCallback {

    }

    public static void setComponentDelegate(LibComponentProxy componentProxy) {
        VirtualCore.get().setComponentProxy(componentProxy);
    }

    public static void setPackageLaunch(int userId, String packageName, boolean enabled) {
        VirtualCore.get().setPackageLaunch(userId, packageName, enabled);
    }

    public static void setTaskDescriptionDelegate(LibTaskDescriptionProxy taskDescriptionProxy) {
        VirtualCore.get().setTaskDescriptionProxy(taskDescriptionProxy);
    }

    public static PackageManager getPackageManager() {
        return VirtualCore.get().getPackageManager();
    }

    /**
     * Receives requests from both installPackages, for the duration of that call's adapter, and
     * setAppRequestListener, which registers an adapter through setRequestCallback.
     */
    public interface ApkRequestListener {
        void onRequestInstall(String packageName, String path, boolean isUpdate, boolean x64, String installerPkg);

        void onRequestUninstall(String pkg);
    }

    /**
     * Unlike installPackages, which hands its adapter over with one batch, this installs the
     * adapter via setRequestCallback. The null check again runs on each request.
     */
    public static void setAppRequestListener(final ApkRequestListener requestListener) {
        VirtualCore.get().setRequestCallback(new VirtualCore.InstallCallback() {
            @Override
            public void onRequestInstall(String packageName, String path, boolean isUpdate, boolean x64, String installerPkg) {
                if (requestListener != null){
                    requestListener.onRequestInstall(packageName, path, isUpdate, x64, installerPkg);
                }
            }
            @Override
            public void onRequestUninstall(String pkg) {
                if (requestListener != null){
                    requestListener.onRequestUninstall(pkg);
                }            }
        });
    }

    /**
     * Returns the value of VirtualCore.exceedsReceiverLimit for the user id, under a different
     * method name.
     */
    public static boolean checkReceiverExceedTheLimit(int userId) {
        return VirtualCore.get().exceedsReceiverLimit(userId);
    }

    public static boolean engineEnabled() {
        return VirtualCore.get().isEngineEnabled();
    }

    public static boolean checkX32Exist() {
        return VirtualCore.get().isX32Exist();
    }

    public static boolean isIgnorePkg(String packageName) {
        return VirtualCore.get().isIgnorePkg(packageName);
    }

    public static List<PackageInfo> getOutsideInstalledApps() {
        return VirtualCore.get().getOutsideInstalledApps();
    }

    /**
     * Forwards file and blackList unchanged to findAndParseApks and returns the PackageInfo list
     * it produces.
     */
    public static List<PackageInfo> findAndParseAPKsByPath(File file, List<String> blackList) {
        return VirtualCore.get().findAndParseApks(file, blackList);
    }
}
