package com.pelvorix.vbox.helper.utils;

import android.os.Build;

/**
 * Engine stand-in: the engine's feature switches and CPU facts.
 */
public class FeatureFlags {
    public static boolean isCrossRuntimeInstallEnabled() {
        return true;
    }

    public static boolean isRefreshEnabled() {
        return true;
    }

    public static String getCpuAbi() {
        return Build.SUPPORTED_ABIS[0];
    }

    public static boolean isArm64() {
        return "arm64-v8a".equals(getCpuAbi());
    }

    public static boolean isArm32() {
        return getCpuAbi().startsWith("armeabi");
    }
}
