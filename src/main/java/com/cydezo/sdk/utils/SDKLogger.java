/*
 * Writes verbose and error entries under one tag, only while SDKMgr.LogOut is set.
 */
package com.cydezo.sdk.utils;

import android.app.Activity;
import android.util.Log;

import com.cydezo.sdk.ads.config.SDKMgr;

public class SDKLogger {
    private static final String TAG = "MySDK";
    public static void log(String sMsg) {
        if(SDKMgr.LogOut) {
            Log.v(TAG, sMsg);
        }
    }
    public static void log(Object... args) {
        // Null arguments print as empty text and every argument is followed by a space, so ("a",
        // null, 3) gives "a  3 ".
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            if (arg == null) {
                arg = "";
            }
            sb.append(arg.toString()).append(" ");
        }
        log(sb.toString());
    }
    public static void error(Object... args) {
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            if (arg == null) {
                arg = "";
            }
            sb.append(arg.toString()).append(" ");
        }
        // The message is built even when output is off; only the Log.e call is gated.
        String msg = sb.toString();
        if(SDKMgr.LogOut) {
            Log.e(TAG, msg);
        }
    }

    public static void toast(Activity activity, String msg) {
        SDKMgr.isDebug();
    }
}
