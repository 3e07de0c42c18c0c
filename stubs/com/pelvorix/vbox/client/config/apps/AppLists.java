package com.pelvorix.vbox.client.config.apps;

import com.pelvorix.vbox.client.compat.gms.ClientConstants;

import java.util.Set;

/**
 * Engine stand-in: the engine's package lists.
 */
public class AppLists {
    /** Clones that others depend on (the GMS family) are never removed to make room. */
    public static final Set<String> PROTECTED_PACKAGES = ClientConstants.GMS_FAMILY;
}
