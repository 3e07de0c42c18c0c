package com.bytedance.sdk.openadsdk.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Pangle SDK stand-in: the kind of network the device is on ("wifi", "mobile", ...), empty when
 * there is none.
 */
public class Connectivity {
    public static String getNetworkType(Context context) {
        NetworkInfo info = context == null ? null
                : ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info == null || !info.isConnected() ? "" : info.getTypeName().toLowerCase();
    }
}
