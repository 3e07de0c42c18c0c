package com.bytedance.sdk.openadsdk.core.store;

import android.content.Context;

/**
 * Pangle SDK stand-in: keeps a number under a tag for a later report, in the app's preferences
 * file "pangle_report".
 */
public class ReportStore {
    public static void save(Context context, String tag, long value) {
        context.getSharedPreferences("pangle_report", Context.MODE_PRIVATE).edit().putLong(tag, value).apply();
    }
}
