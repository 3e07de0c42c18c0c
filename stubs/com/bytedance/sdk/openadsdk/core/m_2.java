package com.bytedance.sdk.openadsdk.core;

import android.content.Context;

/**
 * Pangle SDK stand-in: the SDK's other name for SdkCore's context (a) and settings (h).
 */
public class m_2 extends SdkCore {
    public static Context a() {
        return getContext();
    }

    public static Settings h() {
        return getSettings();
    }
}
