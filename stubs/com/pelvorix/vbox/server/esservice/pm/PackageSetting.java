package com.pelvorix.vbox.server.esservice.pm;

import com.pelvorix.vbox.client.install.VirtualCore;

/**
 * Engine stand-in: one cloned package on the engine server.
 */
public class PackageSetting {
    private final String packageName;

    PackageSetting(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Adds or removes the user; the clone's record stays even with no user left.
     */
    public void setInstalled(int userId, boolean installed) {
        VirtualCore.get().setInstalled(packageName, userId, installed);
    }
}
