/*
 * Tracks the latest started activity and the count of started activities, and asks ADMgr for
 * splash ads when the process returns to the foreground. Init registers the instance for activity
 * callbacks and as a ProcessLifecycleOwner observer. Each process ON_START calls
 * TryToShowSplashAd, which requests a splash unconditionally the first time. After that it
 * requests one only when the countdown set by SetSplashInterval drops below zero and a splash is
 * available.
 */
package com.cydezo.sdk.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.cydezo.sdk.utils.SDKLogger;

public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    private Application myApplication;

    private boolean mIsBackground = false;
    private int mActCount;
    private static AppOpenManager _Instance;
    private boolean mIsFirst = true;
    private Activity currentActivity;
    private int SplashInterval = 0;
    private int mShowSplashCount = 0;

    public static AppOpenManager I()
    {
        if(_Instance == null)
        {
            _Instance = new AppOpenManager();
        }
        return _Instance;
    }

    public void Init(Application application)
    {
        myApplication = application;
        myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        mActCount = 0;
        mIsBackground = false;
    }

    /**
     * Example with count 2: the counter starts at 2, the second foreground makes it 1, the third
     * 0, and the fourth -1, which shows a splash if one is available and resets the counter to 2.
     * With the default of 0, every return shows one when available.
     */
    public void SetSplashInterval(int count)
    {
        SplashInterval = count;
        mShowSplashCount = count;
    }

    public Activity GetCurrentActivity()
    {
        return currentActivity;
    }

    private void TryToShowSplashAd()
    {
        // With no started activity yet, the call returns and mIsFirst stays true, so the first
        // real foreground still gets its splash.
        if(currentActivity == null)
        {
            return;
        }
        if(mIsFirst)
        {
            mIsFirst = false;
            // No availability check here; ADMgr defers the splash itself if it is not yet
            // initialised.
            ADMgr.I().ShowSplash();
        }else
        {
            mShowSplashCount -= 1;
            // If no splash is available, the counter keeps falling, so the next foreground with an
            // available splash shows it.
            if(ADMgr.I().IsSplashAvailable() && mShowSplashCount < 0)
            {
                mShowSplashCount = SplashInterval;
                ADMgr.I().ShowSplash();
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        SDKLogger.log("OnLifecycleEvent onStart");
        TryToShowSplashAd();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Holds the most recently started activity and is not cleared on stop or destroy.
        currentActivity = activity;
        mActCount++;
        CheckActCount();
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        mActCount--;
        CheckActCount();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    private void CheckActCount() {
        // mIsBackground is set when no activity is started and cleared when the count returns to
        // 1.
        if (mActCount <= 0) {
            mIsBackground = true;
        }else if (mActCount == 1){
            if (mIsBackground) {
                mIsBackground = false;
            }
        }
    }
}
