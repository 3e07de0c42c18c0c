package com.pelvorix.vbox.client;

import com.pelvorix.vbox.parcel.EsInstalledApkInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Engine stand-in: the engine's native layer. sDexOverrideMap holds the clones whose dex files the
 * native layer would load from other paths; the stand-in loads none.
 */
public class NativeEngine {
    public static final Map<String, EsInstalledApkInfo> sDexOverrideMap = new HashMap<>();
}
