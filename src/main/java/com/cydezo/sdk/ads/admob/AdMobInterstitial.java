/*
 * Loads and shows an interstitial from the Google Mobile Ads SDK for the BaseInterstitial
 * lifecycle. RequestAd clears the held ad and starts a load. On success, the load callback stores
 * the ad, attaches the full-screen callback and reports success; on failure it reports the error
 * text. ShowAd displays the stored ad. The full-screen callback then reports a successful show, or
 * a close on dismissal or on a failed show.
 */
package com.cydezo.sdk.ads.admob;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.cydezo.sdk.ads.ADConstant;
import com.cydezo.sdk.ads.base.BaseInterstitial;
import com.cydezo.sdk.ads.config.SDKMgr;

/**
 * Interstitial format. The loaded ad object is kept until the next RequestAd replaces it or a
 * show fails.
 */
public class AdMobInterstitial extends BaseInterstitial {
    /**
     * Set only by the load callback; IsAvailable needs it together with a LoadSuccess state.
     */
    private InterstitialAd mInterstitialAd;

    public AdMobInterstitial(Activity activity) {
        super(activity);
        CheckRequestAd();
    }

    private InterstitialAdLoadCallback mLoadCallback = new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
            super.onAdLoaded(interstitialAd);
            AdMobInterstitial self = AdMobInterstitial.this;
            mInterstitialAd = interstitialAd;
            // Each load returns a new InterstitialAd object, so the show callback is attached here
            // every time, before success is reported.
            mInterstitialAd.setFullScreenContentCallback(mAdShowCallback);
            self.OnAdLoadSuccess();
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            OnAdLoadFailed(loadAdError.toString());
        }
    };

    private FullScreenContentCallback mAdShowCallback = new FullScreenContentCallback() {
        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            // A failed show drops the ad so IsAvailable turns false. After a normal dismissal the
            // reference stays until the next RequestAd.
            mInterstitialAd = null;
            AdMobInterstitial.this.OnBaseAdClosed();
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            OnInterstitialShowSucc();
        }

        // Dismissal, like a failed show, reports the close to the base class.
        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            AdMobInterstitial.this.OnBaseAdClosed();
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
        }
    };

    @Override
    public boolean IsAvailable() {
        if (mInterstitialAd == null) {
            return false;
        }
        return mAdState == ADConstant.ADState.LoadSuccess;
    }

    @Override
    protected void ShowAd() {
        if (mInterstitialAd != null) {
            // Without a loaded ad this does nothing. The outcome arrives later through
            // mAdShowCallback.
            mInterstitialAd.show(mActivity);
        }
    }

    @Override
    protected void HideAd() {
        // Only the pending-show flag is cleared; the ad object and the state are left unchanged.
        WaitShow = false;
    }

    @Override
    protected void RequestAd() {
        super.RequestAd();
        // Clearing the ad first keeps IsAvailable false while the new load is in flight.
        mInterstitialAd = null;
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(mActivity, SDKMgr.getConfig(AdMobConfig.class).getInsertId(), adRequest, mLoadCallback);
        mAdState = ADConstant.ADState.Loading;
    }

}
