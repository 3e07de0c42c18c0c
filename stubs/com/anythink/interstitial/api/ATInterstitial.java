// Stand-in for the TopOn (AnyThink) SDK, which no registry serves: it loads no ads, and every load
// reports no fill later on the main thread.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.AdError;

public class ATInterstitial {
    private ATInterstitialListener listener;

    public ATInterstitial(Context context, String placementId) {
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load(Context context) {
        ATInterstitialListener l = listener;
        if (l != null) {
            AdError.postNoFill(l::onInterstitialAdLoadFail);
        }
    }

    public boolean isAdReady() {
        return false;
    }

    /** With no ad loaded, there is nothing to show. */
    public void show(Activity activity) {
    }
}
