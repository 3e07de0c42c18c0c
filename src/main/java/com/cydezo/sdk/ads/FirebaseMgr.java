/*
 * Singleton wrapper over Firebase Analytics and Crashlytics. Init turns on both kinds of
 * collection once and sets _init only if no exception occurs. LogEvent silently drops events until
 * then, so ADMgr.InitAd's event is lost unless Init has already run.
 */
package com.cydezo.sdk.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cydezo.sdk.utils.SDKLogger;

public class FirebaseMgr {

    private static FirebaseMgr _Instance;

    public static FirebaseMgr I() {
        if (_Instance == null) {
            _Instance = new FirebaseMgr();
        }
        return _Instance;
    }

    private Context mAct;

    private FirebaseAnalytics mFirebaseAnalytics;

    private boolean _init = false;

    public void Init(Context am) {
        if (_init) {
            return;
        }

        mAct = am;

        // If any step throws, _init stays false and a later Init call retries from the start.
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(am);
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
            _init = true;
            SDKLogger.log( "firebase init succ");
        } catch (Exception e) {
            SDKLogger.log( "firebase init err:" + e);
        }
    }

    public void LogEvent(String en)
    {
        if (!_init) {
            return;
        }
        // Each event is sent with an empty Bundle, that is, without parameters.
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent(en, bundle);
    }
}
