package com.bytedance.sdk.openadsdk.report;

import com.bytedance.sdk.openadsdk.core.model.AdModel;

/**
 * Pangle SDK stand-in: the SDK's count of the traffic each ad causes; the stand-in serves no ads and
 * counts nothing.
 */
public class TrafficMonitor {
    public static void record(AdModel ad, String tag) {
    }
}
