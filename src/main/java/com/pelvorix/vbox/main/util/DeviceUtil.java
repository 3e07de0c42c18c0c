package com.pelvorix.vbox.main.util;

import android.os.Build;

public class DeviceUtil {

    /** Whether views take animated properties (alpha, translation, rotation, scale): API 11 on. */
    public static boolean supportsViewProperties() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean supportsViewAnimation() {
        return supportsViewProperties();
    }
}
