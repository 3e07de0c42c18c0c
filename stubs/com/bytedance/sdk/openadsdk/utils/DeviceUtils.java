package com.bytedance.sdk.openadsdk.utils;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pangle SDK stand-in: the device facts that go with a report (model and Android version).
 */
public class DeviceUtils {
    public static JSONObject getDeviceInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("model", Build.MODEL);
            info.put("os_version", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return info;
    }
}
