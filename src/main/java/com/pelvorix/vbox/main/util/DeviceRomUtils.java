/*
 * Detects vendor-specific Android builds from Build fields, reflection and build.prop entries.
 * Every check catches all exceptions and reports false, so an unreadable build.prop simply means
 * the vendor is not detected.
 */
package com.pelvorix.vbox.main.util;

import android.os.Build;

public class DeviceRomUtils {
    private static final String MIUI_STORAGE_PROP = "ro.miui.internal.storage";
    private static final String MIUI_VERSION_CODE_PROP = "ro.miui.ui.version.code";
    private static final String MIUI_VERSION_NAME_PROP = "ro.miui.ui.version.name";

    public static boolean hasSmartBar() {
        try {
            // getMethod throws rather than returning null when the method is missing, so reaching
            // this test means the method exists.
            if (Build.class.getMethod("hasSmartBar") != null) {
                return true;
            }
            return false;
        } catch (Exception unused) {
            return false;
        }
    }

    public static boolean isHuawei() {
        try {
            // Manufacturer and brand are checked first; build.prop is only read when neither
            // matches.
            if (!Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
                if (!Build.BRAND.equalsIgnoreCase("Huawei")) {
                    if (!BuildProperties.load().getPropertyOrDefault("ro.build.version.emui", "").startsWith("EmotionUI")) {
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception unused) {
            return false;
        }
    }

    public static boolean isMiui() {
        try {
            BuildProperties load = BuildProperties.load();
            // A null default makes an absent key return null, so any one of the three properties
            // being present counts as MIUI.
            if (load.getPropertyOrDefault(MIUI_VERSION_CODE_PROP, null) == null && load.getPropertyOrDefault(MIUI_VERSION_NAME_PROP, null) == null && load.getPropertyOrDefault(MIUI_STORAGE_PROP, null) == null) {
                return false;
            }
            return true;
        } catch (Exception unused) {
            return false;
        }
    }
}
