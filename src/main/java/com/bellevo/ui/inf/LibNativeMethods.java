/*
 * init forwards to NativeHooks.init, and gCameraNativeSetup returns the Method currently held in
 * the static NativeHooks.cameraNativeSetup field.
 */
package com.bellevo.ui.inf;

import com.pelvorix.vbox.client.natives.NativeHooks;

import java.lang.reflect.Method;

public class LibNativeMethods {
    public static void init() {
        NativeHooks.init();
    }

    public static Method gCameraNativeSetup() {
        return NativeHooks.cameraNativeSetup;
    }

}
