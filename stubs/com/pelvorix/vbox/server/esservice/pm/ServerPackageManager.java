package com.pelvorix.vbox.server.esservice.pm;

import android.content.Intent;

import com.pelvorix.vbox.client.install.VirtualCore;

/**
 * Engine stand-in: the engine server's package manager, over VirtualCore's records.
 */
public class ServerPackageManager {
    private static final ServerPackageManager sManager = new ServerPackageManager();

    public static ServerPackageManager get() {
        return sManager;
    }

    public Intent getLaunchIntent(String packageName, int userId) {
        return VirtualCore.get().getLaunchIntent(packageName, userId);
    }
}
