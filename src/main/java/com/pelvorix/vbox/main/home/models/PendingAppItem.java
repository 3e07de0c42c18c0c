/*
 * A mutable AppInfo entry holding a list position, selection flag, type and PackageInfo, set
 * through setters or public fields. It reports an empty APK path and install flags of 0. It claims
 * no uninstall, shortcut, move, update, new or pre-installed capability.
 */
package com.pelvorix.vbox.main.home.models;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

public class PendingAppItem implements AppInfo {
    /**
     * packageName and name start as empty strings, so their getters return "" rather than null
     * until they are set.
     */
    public String packageName = "";
    public String name = "";
    public Drawable icon;
    public PackageInfo packageInfo;
    public boolean selected;
    /**
     * position and type both start at 0 and are only stored and returned here.
     */
    public int position = 0;
    public int sortIndex;
    public int type;

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * The sort index is stored and returned unchanged.
     */
    @Override
    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getPosition() {
        return position;
    }

    public boolean isSelected() {
        return selected;
    }


    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public int getType() {
        return type;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    @Override
    public int getSortIndex() {
        return sortIndex;
    }

    @Override
    public String getApkPath() {
        return "";
    }

    @Override
    public int getInstallFlags() {
        return 0;
    }

    @Override
    public boolean isNew() {
        return false;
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

    public void setPosition(int position) {
        this.position = position;
    }

    public void setType(int type) {
        this.type = type;
    }


    public void setPackageInfo(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }


    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isUpdatable() {
        return false;
    }
}
