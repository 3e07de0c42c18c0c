/*
 * An AppInfo whose name, icon, sort index and flags are plain public fields set by the caller. It
 * reports no uninstall, shortcut, move, update or pre-installed capability.
 */
package com.pelvorix.vbox.main.home.models;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

public class AppItem implements AppInfo {
    public String packageName;
    public String name;
    public Drawable icon;
    public int sortIndex;
    public boolean pinned = false;
    public boolean hidden = false;
    /**
     * type starts at 1 and is only read back through getType() here.
     */
    public int type = 1;
    public PackageInfo packageInfo;

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public boolean isPinned() {
        return pinned;
    }

    /**
     * isNew() reports the hidden flag, which starts false.
     */
    @Override
    public boolean isNew() {
        return hidden;
    }

    /**
     * No APK path or install flags are kept, so these return an empty string and 0.
     */
    @Override
    public String getApkPath() {
        return "";
    }

    @Override
    public int getInstallFlags() {
        return 0;
    }

    @Override
    public int getSortIndex() {
        return sortIndex;
    }

    @Override
    public boolean canUninstall() {
        return false;
    }

    @Override
    public boolean canShortcut() {
        return false;
    }

    @Override
    public boolean canMove() {
        return false;
    }

    @Override
    public boolean isPreInstalled() {
        return false;
    }


    @Override
    public boolean isUpdatable() {
        return false;
    }

    public int getType() {
        return type;
    }
}
