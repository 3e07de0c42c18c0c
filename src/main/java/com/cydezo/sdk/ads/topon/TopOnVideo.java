/*
 * Wraps a TopOn rewarded video in the BaseVideo lifecycle. One ATRewardVideoAd is created per
 * instance on the first request, then each request reloads it and marks the shared mAdState as
 * Loading. SDK callbacks go to the base hooks: playback failure and close both end in
 * OnBaseAdClosed, and only the reward callback sets mAdResult.
 */
package com.cydezo.sdk.ads.topon;

import android.app.Activity;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.cydezo.sdk.ads.ADConstant;
import com.cydezo.sdk.ads.base.BaseVideo;
import com.cydezo.sdk.ads.config.SDKMgr;

public class TopOnVideo extends BaseVideo {
    protected static final String TAG = "TopOnVideo";

    ATRewardVideoAd mRewardAd = null;

    public TopOnVideo(Activity activity) {
        super(activity);
        CheckRequestAd();
    }
    @Override
    protected void RequestAd() {
        super.RequestAd();

        // The ad object and its listener are set up once; later calls reuse them and only call
        // load again.
        if (mRewardAd == null) {
            final TopOnConfig config = SDKMgr.getConfig(TopOnConfig.class);
            mRewardAd = new ATRewardVideoAd(mActivity, config.getVideoId());
            mRewardAd.setAdListener(new ATRewardVideoListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    // 广告加载成功的回调
                    OnAdLoadSuccess();
                }

                @Override
                public void onRewardedVideoAdFailed(final AdError adError) {
                    // 广告加载失败的回调
                    OnAdLoadFailed(adError.toString());
                }

                @Override
                public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
                    // 广告已经展示的回调
                    OnVideoShowSucc();
                }

                @Override
                public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
                    // 广告播放结束的回调
                }

                // A failed playback takes the same OnBaseAdClosed path as a normal close, and
                // mAdResult is not touched here.
                @Override
                public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo entity) {
                    // 广告播放失败的回调
                    OnBaseAdClosed();
                }

                @Override
                public void onRewardedVideoAdClosed(ATAdInfo entity) {
                    // 广告关闭的回调
                    OnBaseAdClosed();
                }

                @Override
                public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
                    // 广告点击的回调
                }

                @Override
                public void onReward(ATAdInfo entity) {
                    // 获得奖励的回调
                    mAdResult = true;
                    OnVideoWatchSucc();
                }
            });
        }

        mRewardAd.load(mActivity);
        mAdState = ADConstant.ADState.Loading;
    }
    @Override
    protected void ShowAd() {
        if (mRewardAd != null) {
            mRewardAd.show(mActivity);
        }
    }
    /**
     * Left empty: the end of playback reaches the base class only through the listener's close and
     * failure callbacks.
     */
    @Override
    protected void HideAd() {
    }
    @Override
    public boolean IsAvailable() {
        if (mRewardAd == null)
            return false;
        // As with the splash, mAdState must show a successful last load and the SDK must report an
        // ad ready.
        return mAdState == ADConstant.ADState.LoadSuccess && mRewardAd.isAdReady();
    }
}
