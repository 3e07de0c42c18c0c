package com.pelvorix.vbox.helper.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pelvorix.vbox.client.install.VirtualCore;
import com.pelvorix.vbox.parcel.EsInstalledApkInfo;

/**
 * Version names of a package, for crash logs; null where there is none.
 */
public class VersionUtils {

    /**
     * As the context's package manager sees the package.
     */
    public static String getVersionName(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Of the APK the package's clone was installed from.
     */
    public static String getExternalVersionName(String packageName) {
        EsInstalledApkInfo app = VirtualCore.get().getInstalledAppInfo(packageName, 0);
        PackageInfo info = app == null ? null : VirtualCore.get().parseApk(app.apkPath, 0);
        return info == null ? null : info.versionName;
    }
}
