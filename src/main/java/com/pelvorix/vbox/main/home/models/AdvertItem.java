/*
 * Holds a tile's data in public fields and returns it through AppInfo. Unlike the interface
 * default, canMove answers true, so this tile may be moved. The other capability checks keep their
 * false defaults.
 */
package com.pelvorix.vbox.main.home.models;

import android.graphics.drawable.Drawable;

/**
 * The cross-promotion tile of an app that is not installed.
 */
public class AdvertItem implements AppInfo {
    public String iconUrl;
    public String packageName;
    public Drawable icon;
    public String name;
    public int sortIndex;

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
