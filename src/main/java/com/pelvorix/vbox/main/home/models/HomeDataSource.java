/*
 * A plain holder whose public fields the AppInfo getters return. It overrides none of the
 * capability checks, so the tile cannot be moved, uninstalled or made a shortcut, and reports no
 * APK path.
 */
package com.pelvorix.vbox.main.home.models;

import android.graphics.drawable.Drawable;

/**
 * The privacy-install entry as a home tile.
 */
public class HomeDataSource implements AppInfo {
    public Drawable icon;
    public String name;
    public String packageName;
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
}
