package com.pelvorix.vbox.main.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Sends the user to the system screen that grants the app its display-over-other-apps permission
 * (the app's details screen below Android 6).
 */
public class AuthorizationManager {

    public static void requestPermission(Context context) {
        Uri uri = Uri.parse("package:" + context.getPackageName());
        Intent intent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri)
                : new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // no settings screen for it on this device
        }
    }
}
