package com.pelvorix.vbox.assistant;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * A module's work on one activity, kept by the module for the activity's life. applyTheme runs
 * once the activity has resumed. activity and hostActivity are the same activity.
 */
public abstract class ActivityDelegate {
    protected final Activity activity;
    protected final Activity hostActivity;

    public ActivityDelegate(AppHook appHook, Activity activity) {
        this.activity = activity;
        this.hostActivity = activity;
    }

    public abstract void onCreate();

    public abstract void onStart();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract void onBackPressed();

    public abstract void onConfigurationChanged(Configuration newConfig);

    public abstract void applyTheme();
}
