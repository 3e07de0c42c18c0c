package com.pelvorix.vbox.main.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.bellevo.ui.inf.LibAppPluginOps;
import com.cydezo.sdk.utils.FireUtils;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.home.FeedbackDialog;
import com.pelvorix.vbox.parcel.EsInstalledApkInfo;

/**
 * Package lookups on the device. A package that is not installed gives null, or 0 and "" for its
 * version.
 */
public class PackageUtils {

    public static PackageInfo getPackageInfo(Context context, String packageName, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, flags);
        } catch (Exception e) {
            return null;
        }
    }

    public static ApplicationInfo getApplicationInfo(Context context, String packageName, int flags) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, flags);
        } catch (Exception e) {
            return null;
        }
    }

    public static int getVersionCode(String packageName) {
        PackageInfo info = getPackageInfo(FireUtils.getCurApplication(), packageName, 0);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(String packageName) {
        PackageInfo info = getPackageInfo(FireUtils.getCurApplication(), packageName, 0);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** Device lines appended to a support mail. */
    public static String getDeviceInfo() {
        return "Model: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nAndroid: " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
    }

    /** Opens this app's store page, where the user can leave a review. */
    public static void openFeedbackPage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(AppConstants.PLAY_STORE_DETAILS_URL + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            // no store or browser on the device
        }
    }

    /** Opens the in-app feedback dialog. */
    public static void openFeedback(Activity activity) {
        new FeedbackDialog(activity).show();
    }

    /** The install flags the engine keeps for a clone of the package (0 for none). */
    public static int queryInstallStyle(Context context, String packageName) {
        EsInstalledApkInfo info = LibAppPluginOps.getInstalledAppInfo(packageName, 0);
        return info == null ? 0 : info.installFlags;
    }
}
