package com.bytedance.sdk.component.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Pangle SDK stand-in: the SDK's handler on the main thread.
 */
public class HandlerUtils {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static Handler getHandler() {
        return HANDLER;
    }
}
