package com.bytedance.sdk.openadsdk.utils;

import com.bytedance.sdk.openadsdk.core.model.AdModel;

/**
 * Pangle SDK stand-in: when an ad was served, in seconds; 0 where that is not known (the stand-in
 * serves no ads).
 */
public class TimeUtils {
    public static long getAdTimeSeconds(AdModel ad) {
        return 0;
    }

    public static long parseTimeSeconds(String seconds) {
        try {
            return Long.parseLong(seconds);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
