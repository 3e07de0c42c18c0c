package com.pelvorix.vbox.assistant;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

/**
 * A module that AssistantManager hands the events of the activities, windows and starts of the
 * packages it handles. The "Late" calls come after the activity's own handling of the same event.
 */
public interface AppHook {
    /**
     * Modules with the same id are registered once.
     */
    String getId();

    boolean handlesPackage(String packageName);

    void onCreate(Activity activity);

    void onCreateLate(Activity activity);

    void onResume(Activity activity);

    void onResumeLate(Activity activity);

    void onPause(Activity activity);

    void onPauseLate(Activity activity);

    void onDestroy(Activity activity);

    void onDestroyLate(Activity activity);

    void onSaveInstanceState(Activity activity, Bundle outState);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    void onStartActivity(Intent intent);

    void onAddToDisplay(View decorView, Object layoutParams);
}
