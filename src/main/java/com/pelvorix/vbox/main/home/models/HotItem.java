/*
 * Holds the tile's data in public fields, plus the device PackageInfo it stands for, which
 * getPackageInfo returns. canMove answers true, so the tile may be moved. The other capability
 * checks keep the interface's false defaults.
 */
package com.pelvorix.vbox.main.home.models;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

/**
 * A recommended device app shown on the home grid before it is cloned (kept in the
 * home_recommend_pkg preferences).
 */
public class HotItem implements AppInfo {
    public Drawable icon;
    public String name;
    public String packageName;
    public PackageInfo packageInfo;
    public int sortIndex;

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public int getSortIndex() {
        return sortIndex;
    }

    @Override
    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    @Override
    public boolean canMove() {
        return true;
    }
}
