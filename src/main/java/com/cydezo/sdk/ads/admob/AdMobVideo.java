/*
 * Loads and shows a rewarded ad from the Google Mobile Ads SDK for the BaseVideo lifecycle.
 * RequestAd clears the held ad and starts a load. On success, the load callback stores the ad,
 * attaches the full-screen callback and reports success. ShowAd displays the stored ad with a
 * reward listener. The full-screen callback reports the show, and a close on dismissal or on a
 * failed show. The reward listener separately sets mAdResult and reports a completed watch, so
 * earning the reward is tracked apart from closing.
 */
package com.cydezo.sdk.ads.admob;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.cydezo.sdk.ads.ADConstant;
import com.cydezo.sdk.ads.base.BaseVideo;
import com.cydezo.sdk.ads.config.SDKMgr;

public class AdMobVideo extends BaseVideo {
    /**
     * Set by the load callback, and cleared by RequestAd and after a failed show.
     */
    private RewardedAd mRewardedAd;

    public AdMobVideo(Activity activity) {
        super(activity);
        CheckRequestAd();
    }

    private RewardedAdLoadCallback mAdLoadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdLoaded(RewardedAd rewardedAd) {
            super.onAdLoaded(rewardedAd);
            mRewardedAd = rewardedAd;
            // Each load returns a new RewardedAd object, so the show callback is attached to every
            // one before success is reported.
            mRewardedAd.setFullScreenContentCallback(mAdShowCallback);
            OnAdLoadSuccess();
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
            // Only a failed show drops the ad; after a dismissal the reference stays until the
            // next RequestAd.
            mRewardedAd = null;
            AdMobVideo.this.OnBaseAdClosed();
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            OnVideoShowSucc();
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            AdMobVideo.this.OnBaseAdClosed();
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
        }
    };

    private OnUserEarnedRewardListener mAdRewardCallback = new OnUserEarnedRewardListener() {
        @Override
        public void onUserEarnedReward(RewardItem rewardItem) {
            // mAdResult is set to true only here, when the SDK reports the reward as earned.
            // Closing without earning it leaves the flag unchanged in this class.
            mAdResult = true;
            OnVideoWatchSucc();
        }
    };

    @Override
    protected void RequestAd() {
        super.RequestAd();
        mRewardedAd = null;
        AdRequest adRequest = new AdRequest.Builder().build();
        // The id is the config's video id, or the test id in debug mode.
        RewardedAd.load(mActivity, SDKMgr.getConfig(AdMobConfig.class).getVideoId(), adRequest, mAdLoadCallback);
    }

    @Override
    protected void ShowAd() {
        if (mRewardedAd != null) {
            // The reward listener is passed with each show; without a loaded ad nothing happens.
            mRewardedAd.show(mActivity, mAdRewardCallback);
        }
    }

    @Override
    public boolean IsAvailable() {
        if (mRewardedAd == null) {
            return false;
        }
        return mAdState == ADConstant.ADState.LoadSuccess;
    }

    @Override
    protected void HideAd() {
    }
}
