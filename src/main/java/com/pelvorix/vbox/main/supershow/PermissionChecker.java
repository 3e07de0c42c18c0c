package com.pelvorix.vbox.main.supershow;

import android.os.Build;
import android.provider.Settings;

import com.cydezo.sdk.utils.FireUtils;

/**
 * The super show floats over the clone's screens, so it needs the draw-over-apps permission.
 */
public class PermissionChecker {

    public static boolean check() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(FireUtils.getCurApplication());
    }
}
