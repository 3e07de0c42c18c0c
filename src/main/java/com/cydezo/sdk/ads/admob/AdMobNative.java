/*
 * Loads a native ad from the Google Mobile Ads SDK and renders it into the TemplateView supplied
 * with the load data. RequestAd builds an AdLoader. Its native listener stores the ad and reports
 * success, and its AdListener forwards failures and clicks. ShowAd binds the stored ad to the
 * template and makes it visible. HideAd hides the template and destroys the ad. IsAvailable needs
 * a stored ad and a LoadSuccess state, and Destory resets both.
 */
package com.cydezo.sdk.ads.admob;

import android.view.View;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.cydezo.sdk.ads.ADConstant;
import com.cydezo.sdk.ads.base.BaseNative;
import com.cydezo.sdk.ads.base.NativeLoadData;
import com.cydezo.sdk.ads.config.SDKMgr;
import com.cydezo.sdk.utils.SDKLogger;

public class AdMobNative extends BaseNative {
    /**
     * Holds the loaded NativeAd; it is null until a load succeeds and again after Destory.
     */
    private NativeAd mAdView;
    /**
     * Taken from the load data. When it is null, ShowAd returns without showing or reporting
     * anything.
     */
    private TemplateView mTemplateView;

    public AdMobNative(NativeLoadData data) {
        super(data);
        mTemplateView = data.mTemplateView;
        CheckRequestAd();
    }

    @Override
    public void RequestAd() {
        super.RequestAd();
        // A new AdLoader is built for every request, using the config's native id, which is the
        // test id in debug mode.
        AdLoader.Builder builder = new AdLoader.Builder(mActivity,
                SDKMgr.getConfig(AdMobConfig.class).getNativeId());
        AdLoader adLoader = builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                SDKLogger.log("onNativeAdLoaded");
                mAdView = nativeAd;
                OnAdLoadSuccess();
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                OnAdLoadFailed(loadAdError.toString());
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                OnNativeClicked();
            }
        }).build();
        AdRequest adRequest = new AdRequest.Builder().build();
        adLoader.loadAd(adRequest);
        // Loading is set once the request is issued; until the state is LoadSuccess, IsAvailable
        // returns false.
        mAdState = ADConstant.ADState.Loading;
    }

    @Override
    protected void ShowAd() {
        if (mTemplateView == null || mAdView == null) {
            return;
        }
        // Default template styling is applied again on every show, before the ad is bound to the
        // template.
        NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
        mTemplateView.setVisibility(View.VISIBLE);
        mTemplateView.setStyles(styles);
        mTemplateView.setNativeAd(mAdView);
        // Success is reported only after the ad has been bound, and only when both the template
        // and the ad exist.
        OnNativeShowSucc();
    }

    @Override
    public boolean IsAvailable() {
        if (mAdView == null) {
            return false;
        }
        return mAdState == ADConstant.ADState.LoadSuccess;
    }

    @Override
    protected void HideAd() {
        WaitShow = false;
        // The template, if present, is hidden even when no ad is loaded. Destroying the ad and
        // reporting the close happen only if an ad exists.
        if (mTemplateView != null) {
            mTemplateView.setVisibility(View.GONE);
        }
        if (mAdView == null) {
            return;
        }
        Destory();
        OnBaseAdClosed();
    }

    @Override
    protected void RefreshNative() {
    }

    /**
     * Releases the native ad and resets the state so IsAvailable returns false; the template view
     * is not touched here.
     */
    void Destory() {
        if (mAdView != null) {
            WaitShow = false;
            mAdState = ADConstant.ADState.None;
            mAdView.destroy();
            mAdView = null;
        }
    }
}
