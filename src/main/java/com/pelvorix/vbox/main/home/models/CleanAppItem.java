package com.pelvorix.vbox.main.home.models;

import android.graphics.drawable.Drawable;

/**
 * One app in the task manager and the white-list screens: its label, icon, package, the memory its
 * processes use (KB) and whether it is on the white list.
 */
public class CleanAppItem {
    public String appName;
    public long memorySize;
    public Drawable icon;
    public String packageName;
    public boolean inWhiteList;

    public CleanAppItem(String appName, Long memorySize, Drawable icon, String packageName, boolean inWhiteList) {
        this.appName = appName;
        this.memorySize = memorySize;
        this.icon = icon;
        this.packageName = packageName;
        this.inWhiteList = inWhiteList;
    }

    public CleanAppItem(String appName, Drawable icon, String packageName) {
        this.appName = appName;
        this.icon = icon;
        this.packageName = packageName;
    }
}
