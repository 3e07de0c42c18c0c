package com.bytedance.sdk.openadsdk.core;

import com.bytedance.sdk.openadsdk.core.model.AdModel;

/**
 * Pangle SDK stand-in: the SDK's count of the ads shown and their events, for its frequency caps.
 * The stand-in shows no ads and caps nothing, so it counts nothing.
 */
public class AdTracker {
    public static void recordShow(AdModel ad) {
    }

    public static void recordEvent(AdModel ad) {
    }
}
