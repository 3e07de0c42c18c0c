package com.pelvorix.vbox.server.esservice.pm;

import com.pelvorix.vbox.client.install.VirtualCore;

/**
 * Engine stand-in: the engine server's packages, over VirtualCore's records.
 */
public class PackageCache {
    /**
     * Null for a package that is not cloned.
     */
    public static PackageSetting getSetting(String packageName) {
        return VirtualCore.get().getInstalledAppInfo(packageName, 0) == null ? null : new PackageSetting(packageName);
    }
}
