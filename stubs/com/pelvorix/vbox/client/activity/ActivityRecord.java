package com.pelvorix.vbox.client.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;

/**
 * Engine stand-in: ActivityManagerClient's record of a clone's activity in this process.
 */
public class ActivityRecord {
    public ActivityInfo info;
    public ComponentName caller;
    public Activity activity;
}
