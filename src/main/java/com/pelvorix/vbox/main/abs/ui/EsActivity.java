package com.pelvorix.vbox.main.abs.ui;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Base of the app's activities. The context getters all hand out this activity, except
 * getAppContext, which hands out the application.
 */
public class EsActivity extends AppCompatActivity {

    public Activity getHostActivity() {
        return this;
    }

    public Context getHostContext() {
        return this;
    }

    public Context getContext() {
        return this;
    }

    public Context getActivityContext() {
        return this;
    }

    public Context h() {
        return this;
    }

    public Context getAppContext() {
        return getApplicationContext();
    }

    public void addFragment(int containerId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(containerId, fragment).commitAllowingStateLoss();
    }

    public void replaceFragment(int containerId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    /** Called once a screen has finished itself; no closing animation is played. */
    public void afterFinish() {
        overridePendingTransition(0, 0);
    }
}
