/*
 * Adapts a TopOn interstitial to BaseInterstitial. RequestAd creates one ATInterstitial for the
 * configured placement on first use and reloads it on each later call. SDK callbacks are forwarded
 * to the base class's hooks, and ShowAd displays the ad over mActivity. An ad counts as available
 * only when the local state is LoadSuccess and the SDK also reports it ready.
 */
package com.cydezo.sdk.ads.topon;

import android.app.Activity;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.cydezo.sdk.ads.ADConstant;
import com.cydezo.sdk.ads.base.BaseInterstitial;
import com.cydezo.sdk.ads.config.SDKMgr;

public class TopOnInterstitial extends BaseInterstitial {
    protected final static  String TAG              = "TopOnInterstitial";

    ATInterstitial              mInterstitial;

    public TopOnInterstitial(Activity context){
        super(context);
        CheckRequestAd();
    }

    @Override
    protected void RequestAd() {
        super.RequestAd();

        // The listener is attached once, together with the ad object, so repeated requests reuse
        // both and only trigger a new load.
        if(mInterstitial == null){
            TopOnConfig config = SDKMgr.getConfig(TopOnConfig.class);
            mInterstitial = new ATInterstitial(mActivity, config.getInterstitialId());
            mInterstitial.setAdListener(new ATInterstitialListener() {
                @Override
                public void onInterstitialAdLoaded() {
                    OnAdLoadSuccess();
                }

                @Override
                public void onInterstitialAdLoadFail(AdError adError) {
                    OnAdLoadFailed(adError.toString());
                }

                @Override
                public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
                    OnInterstitalClicked();
                }

                @Override
                public void onInterstitialAdShow(ATAdInfo atAdInfo) {
                    OnInterstitialShowSucc();
                }

                @Override
                public void onInterstitialAdClose(ATAdInfo atAdInfo) {
                    OnBaseAdClosed();
                }

                @Override
                public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {

                }

                @Override
                public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {

                }

                // A video playback error is reported as a close, so the base class handles it like
                // a dismissed ad.
                @Override
                public void onInterstitialAdVideoError(AdError adError) {
                    OnBaseAdClosed();
                }
            });
        }

        mInterstitial.load(mActivity);

        mAdState = ADConstant.ADState.Loading;
    }

    @Override
    public boolean IsAvailable() {
        if(mInterstitial == null){
            return  false;
        }

        // Both conditions must hold, so a LoadSuccess state alone is not enough if the SDK reports
        // no ready ad.
        return (mAdState== ADConstant.ADState.LoadSuccess && mInterstitial.isAdReady());
    }

    @Override
    protected void ShowAd() {
        if(mInterstitial!=null){
            mInterstitial.show(mActivity);
        }
    }

    @Override
    protected void HideAd() {

    }
}
