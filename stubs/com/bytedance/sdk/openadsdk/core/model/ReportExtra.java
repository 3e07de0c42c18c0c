package com.bytedance.sdk.openadsdk.core.model;

import org.json.JSONObject;

/**
 * Pangle SDK stand-in: where and how an ad was clicked, as a report's extra; it records nothing.
 */
public class ReportExtra {
    public JSONObject toJson() {
        return new JSONObject();
    }
}
