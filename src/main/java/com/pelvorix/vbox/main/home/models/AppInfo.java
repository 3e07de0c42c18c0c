package com.pelvorix.vbox.main.home.models;

import android.graphics.drawable.Drawable;

/**
 * One tile of the home grid. The capability checks have answers for a tile with no clone behind
 * it; the clone items override them.
 */
public interface AppInfo {

    Drawable getIcon();

    String getName();

    String getPackageName();

    int getSortIndex();

    void setSortIndex(int sortIndex);

    default String getApkPath() {
        return "";
    }

    default int getInstallFlags() {
        return 0;
    }

    default boolean isNew() {
        return false;
    }

    default boolean isUpdatable() {
        return false;
    }

    default boolean canUninstall() {
        return false;
    }

    default boolean canShortcut() {
        return false;
    }

    default boolean canMove() {
        return false;
    }

    default boolean isPreInstalled() {
        return false;
    }
}
