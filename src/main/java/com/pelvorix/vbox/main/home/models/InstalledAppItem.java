/*
 * Wraps one installed package for the home list, built from a ScannedAppItem for a given user.
 * Package name, APK path and install flags come from EsInstalledApkInfo fetched through
 * LibAppPluginOps. Name and icon are copied from the scanned item.
 */
package com.pelvorix.vbox.main.home.models;

import android.graphics.drawable.Drawable;

import com.pelvorix.vbox.parcel.EsInstalledApkInfo;
import com.bellevo.ui.inf.LibAppPluginOps;

public class InstalledAppItem implements AppInfo {
    public EsInstalledApkInfo installedInfo;
    public String name;
    public Drawable icon;
    public boolean isNew;
    /**
     * updatable is not assigned in this class, so it stays false unless a caller sets it.
     */
    public boolean updatable;

    public int userId;

    public InstalledAppItem(ScannedAppItem item, int user) {
        userId = user;
        // The lookup uses the package name with flags 0, and the next line requires a non-null
        // result.
        installedInfo = LibAppPluginOps.getInstalledAppInfo(item.packageName, 0);

        isNew = !installedInfo.isLaunched(userId);
        if (null != item.icon) {
            // Copying through ConstantState gives this item its own Drawable instance. Without a
            // constant state the icon stays null.
            android.graphics.drawable.Drawable.ConstantState constantState = item.icon.getConstantState();
            if (null != constantState) {
                icon = constantState.newDrawable();
            }
        }
        name = item.name;
    }

    @Override
    public String getApkPath() {
        return installedInfo.apkPath;
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Sort order is not tracked: setSortIndex ignores its argument and getSortIndex returns 0.
     */
    @Override
    public void setSortIndex(int sortIndex) {

    }

    @Override
    public String getPackageName() {
        return installedInfo.packageName;
    }

    @Override
    public int getInstallFlags() {
        return installedInfo.installFlags;
    }

    @Override
    public int getSortIndex() {
        return 0;
    }

    @Override
    public boolean canUninstall() {
        return true;
    }

    @Override
    public boolean canShortcut() {
        return true;
    }

    @Override
    public boolean canMove() {
        return true;
    }

    @Override
    public boolean isPreInstalled() {
        return true;
    }

    @Override
    public boolean isNew() {
        return isNew;
    }

    @Override
    public boolean isUpdatable() {
        return updatable;
    }

}
