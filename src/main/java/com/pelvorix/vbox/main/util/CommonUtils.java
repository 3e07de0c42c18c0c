package com.pelvorix.vbox.main.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.pelvorix.vbox.main.cms.ExecutorHelper;

import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {

    private static final String KEY_APP_IDENTIFIER = "app_identifier";

    public static boolean isLollipopOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Adds a step to the trail of user actions kept for feedback reports; newTrail starts the
     * trail again (at each start of the app).
     */
    public static void saveFeedback(boolean newTrail, String action) {
        PrefsManager prefs = PrefsManager.getInstance();
        String trail = newTrail ? "" : prefs.getString(AppPrefKeys.FEEDBACK_USER_ACTION);
        prefs.putString(AppPrefKeys.FEEDBACK_USER_ACTION, TextUtils.isEmpty(trail) ? action : trail + "," + action);
    }

    public static void reportClick(boolean newTrail, String action) {
        saveFeedback(newTrail, action);
    }

    public static boolean isNetworkAvailable(Context context) {
        return DisplayUtils.isNetworkConnected(context);
    }

    /** The user-authorization page of the sticker module, shipped with the app. */
    public static String getGrantAuthorizationUrl() {
        return "file:///android_asset/grant_authorization.html";
    }

    /** Whether the account (person info) part of the settings is offered. */
    public static boolean isPersonInfoEnabled() {
        return true;
    }

    /**
     * A random id made once per install and kept: base64 text, so its characters fall in the
     * alphabets AbTestUtils buckets on.
     */
    public static synchronized String getAppIdentifier(Context context) {
        PrefsManager prefs = PrefsManager.getInstance();
        String id = prefs.getString(KEY_APP_IDENTIFIER, "");
        if (TextUtils.isEmpty(id)) {
            byte[] bytes = new byte[12];
            new SecureRandom().nextBytes(bytes);
            id = Base64.encodeToString(bytes, Base64.NO_WRAP);
            prefs.putString(KEY_APP_IDENTIFIER, id);
        }
        return id;
    }

    /** Total and available memory of the device, in bytes. */
    public static String[] getMemoryInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return new String[]{String.valueOf(info.totalMem), String.valueOf(info.availMem)};
    }

    /** Bytes as B, KB, MB or GB with at most one decimal, e.g. 1536 gives "1.5KB". */
    public static String formatFileSize(long bytes) {
        String[] units = {"B", "KB", "MB", "GB"};
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return new DecimalFormat("0.#").format(size) + units[unit];
    }

    public static String formatDateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    public static void postToMainThread(Runnable task) {
        ExecutorHelper.getInstance().postMain(task);
    }
}
