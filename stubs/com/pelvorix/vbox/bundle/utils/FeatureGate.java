package com.pelvorix.vbox.bundle.utils;

import android.os.Build;

/**
 * Engine stand-in: the engine's switches on the platform it runs on (one class for the engine's
 * two FeatureGates).
 */
public class FeatureGate {
    public static boolean isOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Whether the engine turns away calls from other apps' processes; the stand-in never does.
     */
    public static boolean isBlocked() {
        return false;
    }
}
