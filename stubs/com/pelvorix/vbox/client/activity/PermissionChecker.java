package com.pelvorix.vbox.client.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pelvorix.vbox.client.install.VirtualCore;
import com.pelvorix.vbox.parcel.EsInstalledApkInfo;

import java.util.Arrays;

/**
 * Engine stand-in: the engine's package manager for clones. A clone's package info is read from
 * its APK; a clone is granted the permissions it requests.
 */
public class PermissionChecker {
    private static final PermissionChecker sChecker = new PermissionChecker();

    public static PermissionChecker getInstance() {
        return sChecker;
    }

    /**
     * Null unless the package is cloned for userId.
     */
    public PackageInfo getPackageInfo(String packageName, int flags, int userId) {
        EsInstalledApkInfo app = VirtualCore.get().getInstalledAppInfo(packageName, 0);
        return app == null || !app.users.contains(userId) ? null : VirtualCore.get().parseApk(app.apkPath, flags);
    }

    public int checkPermission(String permission, String packageName, int userId) {
        PackageInfo info = getPackageInfo(packageName, PackageManager.GET_PERMISSIONS, userId);
        boolean requested = info != null && info.requestedPermissions != null
                && Arrays.asList(info.requestedPermissions).contains(permission);
        return requested ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
    }
}
