/*
 * Matches any package that declares an activity whose class name ends in WXEntryActivity; matches
 * does not consult the package name given to the base.
 */
package com.pelvorix.vbox.main.home.filter;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;

public class WeChatFilter extends PackageFilter {

    public WeChatFilter() {
        super("com.tencent.mm");
    }

    @Override
    public boolean matches(PackageInfo pkgInfo) {
        // The activities array is filled only when the PackageInfo was fetched with activity info;
        // without it this returns false.
        if (pkgInfo.activities == null) {
            return false;
        }
        for (ActivityInfo activity : pkgInfo.activities) {
            if (activity.name.endsWith("WXEntryActivity")) {
                return true;
            }
        }
        return false;
    }
}
