package com.pelvorix.vbox.main.home.models;

import android.graphics.drawable.Drawable;

/**
 * The "+" tile that opens the app picker. It has no package, so its name is empty.
 */
public class AddAppItem implements AppInfo {
    private Drawable icon;
    private int sortIndex;

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public String getPackageName() {
        return "";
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
