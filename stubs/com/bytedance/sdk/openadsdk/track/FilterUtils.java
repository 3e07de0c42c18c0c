package com.bytedance.sdk.openadsdk.track;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pangle SDK stand-in: the tracking urls that can be sent, the ones that are not empty.
 */
public class FilterUtils {
    public static List<String> filter(List<String> urls, boolean replaceMacros) {
        List<String> sendable = new ArrayList<>();
        if (urls != null) {
            for (String url : urls) {
                if (!TextUtils.isEmpty(url)) {
                    sendable.add(url);
                }
            }
        }
        return sendable;
    }
}
