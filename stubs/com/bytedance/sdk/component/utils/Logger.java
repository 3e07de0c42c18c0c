package com.bytedance.sdk.component.utils;

import android.util.Log;

/**
 * Pangle SDK stand-in: the SDK's log, to the Android log (tag "Pangle"); its debug mode is off.
 */
public class Logger {
    private static final String TAG = "Pangle";

    public static boolean isDebug() {
        return false;
    }

    public static void debug(String tag, String message) {
        Log.d(TAG, tag + ": " + message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
