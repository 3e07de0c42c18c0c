package com.pelvorix.vbox.client.natives;

import android.hardware.Camera;

import java.lang.reflect.Method;

/**
 * Engine stand-in: the engine's native hooks. Its native libraries are not in the project, so no
 * hook is installed; init only finds the camera's native setup method that the hooks wrap.
 */
public class NativeHooks {
    public static Method cameraNativeSetup;

    public static void init() {
        for (Method method : Camera.class.getDeclaredMethods()) {
            if (method.getName().equals("native_setup")) {
                cameraNativeSetup = method;
            }
        }
    }
}
