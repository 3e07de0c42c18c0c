// Stand-in for Firebase Analytics (not served by any registry): each logged event goes to the
// Android log under the tag "FirebaseAnalytics"; nothing is sent anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;
    private boolean collectionEnabled = true;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void logEvent(String name, Bundle params) {
        if (collectionEnabled) {
            Log.i("FirebaseAnalytics", "event " + name + " " + (params == null ? "{}" : params.toString()));
        }
    }
}
