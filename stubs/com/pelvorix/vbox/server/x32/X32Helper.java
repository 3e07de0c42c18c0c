package com.pelvorix.vbox.server.x32;

import com.pelvorix.vbox.client.install.VirtualCore;

/**
 * Engine stand-in: the link to the plugin app that runs clones of the other CPU runtime. The
 * stand-in runs no clone's code, so there is nothing to hand the plugin; init only checks whether
 * the plugin is on the device.
 */
public class X32Helper {
    public static boolean init() {
        return VirtualCore.get().isX32Exist();
    }
}
