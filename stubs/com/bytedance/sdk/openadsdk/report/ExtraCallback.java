package com.bytedance.sdk.openadsdk.report;

import org.json.JSONObject;

/**
 * Pangle SDK stand-in: a media player's own data that goes with its report.
 */
public interface ExtraCallback {
    void fillExtra(JSONObject extra);

    boolean isEnabled();

    Object getData();
}
