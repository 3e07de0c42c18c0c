// Stand-in for the TopOn (AnyThink) SDK, which no registry serves: it loads no ads, and every load
// reports no fill later on the main thread.
package com.anythink.interstitial.api;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public interface ATInterstitialListener {
    void onInterstitialAdLoaded();

    void onInterstitialAdLoadFail(AdError error);

    void onInterstitialAdClicked(ATAdInfo info);

    void onInterstitialAdShow(ATAdInfo info);

    void onInterstitialAdClose(ATAdInfo info);

    void onInterstitialAdVideoStart(ATAdInfo info);

    void onInterstitialAdVideoEnd(ATAdInfo info);

    void onInterstitialAdVideoError(AdError error);
}
