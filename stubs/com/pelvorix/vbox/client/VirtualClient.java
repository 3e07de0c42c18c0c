package com.pelvorix.vbox.client;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;

import com.pelvorix.vbox.client.activity.StubProcessManager;

/**
 * Engine stand-in: the engine's client inside a virtual process, which knows the clone it runs.
 * The stand-in runs no clone's code in the app's processes, so there is no current package and no
 * package is visible to one, the process is bound to no clone and hosts none of a clone's services.
 */
public class VirtualClient {
    private static final VirtualClient sClient = new VirtualClient();
    private final VisiblePackages visiblePackages = new VisiblePackages();

    public static VirtualClient get() {
        return sClient;
    }

    public static String getCurrentPackage() {
        return null;
    }

    public static String getCurrentProcessName() {
        return null;
    }

    /**
     * The app's own process stays when a stub service ends.
     */
    public static boolean shouldExitProcess() {
        return false;
    }

    public boolean isBound() {
        return false;
    }

    /**
     * Whether this process runs the clone whose service the stub is asked for.
     */
    public boolean checkServiceProcess(Service stub, int userId, int hostUid, String packageName, String processName) {
        return packageName != null && packageName.equals(getCurrentPackage());
    }

    public Service createService(ComponentName component, ServiceInfo info, StubProcessManager.CountryDistance record) {
        throw new IllegalStateException("no clone's code runs in this process: " + component);
    }

    /**
     * The engine would hand the start to the clone's own process; the stand-in runs none.
     */
    public void forwardStartService(Service stub, int userId, Intent intent) {
    }

    public VisiblePackages getVisiblePackages() {
        return visiblePackages;
    }

    /**
     * The packages the current clone may see besides itself.
     */
    public static class VisiblePackages {
        public boolean isVisible(String packageName) {
            return packageName != null && packageName.equals(getCurrentPackage());
        }

        public boolean isAnyVisible(String[] packageNames) {
            if (packageNames != null) {
                for (String packageName : packageNames) {
                    if (isVisible(packageName)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
