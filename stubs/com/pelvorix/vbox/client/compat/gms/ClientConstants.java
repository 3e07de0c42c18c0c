package com.pelvorix.vbox.client.compat.gms;

import android.content.pm.ApplicationInfo;

import com.pelvorix.vbox.client.stub.StubConfig;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Engine stand-in: the engine's constants about the host and the packages on the device (one class
 * for the engine's several ClientConstants).
 */
public class ClientConstants {
    public static final String SELF_PACKAGE_NAME = StubConfig.HOST_PACKAGE_NAME;
    /** Google Play services and the Play store, which other clones sign in and buy through. */
    public static final Set<String> GMS_FAMILY = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "com.google.android.gms", "com.google.android.gsf", "com.android.vending")));

    public static boolean isGmsFamilyPackage(String packageName) {
        return GMS_FAMILY.contains(packageName);
    }

    /**
     * System apps are not offered for cloning.
     */
    public static boolean isIgnored(ApplicationInfo info) {
        return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }
}
