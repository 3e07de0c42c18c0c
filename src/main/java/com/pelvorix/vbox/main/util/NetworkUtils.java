package com.pelvorix.vbox.main.util;

import com.cydezo.sdk.utils.FireUtils;

public class NetworkUtils {

    /** Whether the device has a connected network. */
    public static boolean isConnected() {
        return DisplayUtils.isNetworkConnected(FireUtils.getCurApplication());
    }
}
