package com.bytedance.sdk.openadsdk.core;

import com.bytedance.sdk.openadsdk.core.model.AdModel;

import org.json.JSONObject;

/**
 * Pangle SDK stand-in: makes an ad of a saved ad reply. The stand-in serves no ads, so the ad
 * carries no data.
 */
public class SlotParser {
    public static AdModel parse(JSONObject json) {
        return new AdModel();
    }
}
