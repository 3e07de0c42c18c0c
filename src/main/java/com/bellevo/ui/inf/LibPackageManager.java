/*
 * Fetches package info for a package name, flags and id from the PermissionChecker singleton and
 * returns it unchanged.
 */
package com.bellevo.ui.inf;

import android.content.pm.PackageInfo;

import com.pelvorix.vbox.client.activity.PermissionChecker;

public class LibPackageManager {
    public static PackageInfo getPackageInfo(String packageName, int flag, int uuid){
        return PermissionChecker.getInstance().getPackageInfo(packageName, flag, uuid);
    }
}
