/*
 * Forwards a package name to ClientConstants.isGmsFamilyPackage and returns its boolean answer.
 */
package com.bellevo.ui.inf;

import com.pelvorix.vbox.client.compat.gms.ClientConstants;

public class LibGmsSupport {
    public static boolean isGmsFamilyPackage(String pkg){
        return ClientConstants.isGmsFamilyPackage(pkg);
    }
}
