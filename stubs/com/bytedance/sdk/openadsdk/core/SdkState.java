package com.bytedance.sdk.openadsdk.core;

/**
 * Pangle SDK stand-in: the SDK's state, which it refreshes after an ad is shown; the stand-in keeps
 * none.
 */
public class SdkState {
    public static void update() {
    }
}
