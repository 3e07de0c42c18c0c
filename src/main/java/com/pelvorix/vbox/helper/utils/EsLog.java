package com.pelvorix.vbox.helper.utils;

import android.util.Log;

/**
 * Log wrapper. A message with arguments is a String.format pattern; one without is logged as it
 * stands. Debug, info and verbose lines are written only while OPEN_LOG is set.
 */
public class EsLog {

    public static boolean OPEN_LOG = false;

    public static void d(String tag, String msg, Object... args) {
        if (OPEN_LOG) Log.d(tag, format(msg, args));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg, Object... args) {
        if (OPEN_LOG) Log.i(tag, format(msg, args));
    }

    public static void v(String tag, String msg, Object... args) {
        if (OPEN_LOG) Log.v(tag, format(msg, args));
    }

    public static void w(String tag, String msg, Object... args) {
        Log.w(tag, format(msg, args));
    }

    public static void e(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }

    private static String format(String msg, Object... args) {
        return args == null || args.length == 0 ? String.valueOf(msg) : String.format(msg, args);
    }
}
