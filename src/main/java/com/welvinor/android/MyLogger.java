/*
 * Sends errors to the Android log under the tag UnityGame. log() has an empty body, so debug
 * messages are dropped, and DEBUG is never read. error(Object) calls toString, so a null argument
 * throws.
 */
package com.welvinor.android;

import android.util.Log;

public class MyLogger {

    private static final String TAG = "UnityGame";
    private static final boolean DEBUG = false;

    public static void error(String logStr) {
        Log.e(TAG, logStr);
    }

    public static void error(int err) {
        Log.e(TAG, err + "");
    }

    public static void error(Object err) {
        Log.e(TAG, err.toString());
    }

    public static void log(String log) {
    }

}
