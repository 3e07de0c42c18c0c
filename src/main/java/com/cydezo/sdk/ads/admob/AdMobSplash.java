/*
 * Loads and shows an app-open ad from the Google Mobile Ads SDK as the BaseSplash ad. RequestAd
 * clears the held ad and loads a portrait app-open ad; the load callback stores the ad and reports
 * success. ShowAd attaches a new full-screen callback and shows the ad on the activity that
 * AppOpenManager reports as current. A dismissal or a failed show reports a close. HideAd resets
 * the state and calls CheckRequestAd.
 */
package com.cydezo.sdk.ads.admob;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.cydezo.sdk.ads.ADConstant;
import com.cydezo.sdk.ads.AppOpenManager;
import com.cydezo.sdk.ads.base.BaseSplash;
import com.cydezo.sdk.ads.config.SDKMgr;

public class AdMobSplash extends BaseSplash {
    private AppOpenAd appOpenAd = null;

    public AdMobSplash(Activity activity) {
        super(activity);
        CheckRequestAd();
    }


    /**
     * Replaced by a new instance on every RequestAd.
     */
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;

    @Override
    public boolean IsAvailable() {
        if (appOpenAd == null) {
            return false;
        }
        return mAdState == ADConstant.ADState.LoadSuccess;
    }

    @Override
    protected void ShowAd() {
        if (appOpenAd != null) {
            FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    AdMobSplash self = AdMobSplash.this;
                    self.OnBaseAdClosed();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // A failed show drops the ad so IsAvailable returns false. After a dismissal
                    // the reference is kept.
                    AdMobSplash.this.appOpenAd = null;
                    AdMobSplash.this.OnBaseAdClosed();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    AdMobSplash.this.OnSplashShowSucc();
                }
            };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            // The ad is shown on the activity from AppOpenManager, not on mActivity, which is the
            // activity the load used.
            appOpenAd.show(AppOpenManager.I().GetCurrentActivity());
        }
    }

    @Override
    protected void HideAd() {
        WaitShow = false;
        // The state goes back to None and then CheckRequestAd runs, the same call the constructor
        // makes, so hiding leads into the next request.
        mAdState = ADConstant.ADState.None;
        CheckRequestAd();
    }

    @Override
    protected void RequestAd() {
        super.RequestAd();
        appOpenAd = null;
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd appOpenAd) {
                AdMobSplash.this.appOpenAd = appOpenAd;
                AdMobSplash.this.OnAdLoadSuccess();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                OnAdLoadFailed(loadAdError.toString());
            }
        };
        AdRequest request = new AdRequest.Builder().build();
        // The request always asks for portrait orientation and uses the config's splash id, which
        // is the test id in debug mode.
        AppOpenAd.load(mActivity, SDKMgr.getConfig(AdMobConfig.class).getSplashId(),
                request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
        mAdState = ADConstant.ADState.Loading;
    }

}
