// Stand-in for the TopOn (AnyThink) SDK, which no registry serves: it loads no ads, and every load
// reports no fill later on the main thread.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.anythink.core.api.AdError;

public class ATSplashAd {
    private final ATSplashAdListener listener;

    public ATSplashAd(Context context, String placementId, ATSplashAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            AdError.postNoFill(listener::onNoAdError);
        }
    }

    public boolean isAdReady() {
        return false;
    }

    /** With no ad loaded, there is nothing to show. */
    public void show(Activity activity, ViewGroup container) {
    }
}
