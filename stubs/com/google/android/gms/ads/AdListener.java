// Stand-in for the Google Mobile Ads SDK, which no registry serves: it loads no ads, and every load
// reports "no fill" later on the main thread.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
