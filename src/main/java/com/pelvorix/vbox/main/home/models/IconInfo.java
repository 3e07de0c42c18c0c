/*
 * Plain holder for an icon, given as a resource id or a Drawable, plus a label. All fields start
 * as 0 or null.
 */
package com.pelvorix.vbox.main.home.models;

import android.graphics.drawable.Drawable;

public class IconInfo {
    private int iconRes;
    private String label;
    private Drawable icon;

    public Drawable getIcon() {
        return icon;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getLabel() {
        return label;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
