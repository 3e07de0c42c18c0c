/*
 * Wraps the MBridge rewarded video handler so the shared BaseVideo flow can load it, show it and
 * learn whether the reward was earned. The constructor makes the handler from the video placement
 * and unit that MtgConfig parsed, maps the SDK events into the base-class hooks, then asks for a
 * first load through CheckRequestAd. IsAvailable needs the handler to be ready and the base state
 * to be LoadSuccess.
 */
package com.cydezo.sdk.ads.mtg;

import android.app.Activity;

import com.cydezo.sdk.ads.ADConstant;
import com.cydezo.sdk.ads.base.BaseVideo;
import com.cydezo.sdk.ads.config.SDKMgr;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.RewardVideoListener;

import java.util.Map;

/**
 * Mtg的Video广告包装类
 */
public class MtgVideo extends BaseVideo {
    private MBRewardVideoHandler mtgRewardVideoHandler;
    public MtgVideo(Activity activity)
    {
        super(activity);
        Map<String, String> videoParam = SDKMgr.getConfig(MtgConfig.class).getVideoParam();
        mtgRewardVideoHandler = new MBRewardVideoHandler(mActivity, videoParam.get(MtgConfig.VIDEO_PLACEMENTID), videoParam.get(MtgConfig.VIDEO_UNITID));
        mtgRewardVideoHandler.setRewardVideoListener(new RewardVideoListener() {
            // Only a video load counts as a load; the plain onLoadSuccess below is ignored.
            @Override
            public void onVideoLoadSuccess(String s, String s1) {
                OnAdLoadSuccess();
            }

            @Override
            public void onVideoLoadFail(String s) {
                OnAdLoadFailed(s);
            }

            @Override
            public void onAdShow() {
                OnVideoShowSucc();
            }

            @Override
            public void onAdClose(boolean b, String s, float v) {
                // The SDK's flag is kept in mAdResult and decides the reward. A close with true
                // reports a watch success and then a close, while false reports only the close.
                mAdResult = b;
                if(b)
                {
                    OnVideoWatchSucc();
                }
                OnBaseAdClosed();
            }

            @Override
            public void onLoadSuccess(String s, String s1) {

            }

            // A failed show is treated as a close; mAdResult is not changed on this path.
            @Override
            public void onShowFail(String s) {
                OnBaseAdClosed();
            }

            @Override
            public void onVideoAdClicked(String s, String s1) {

            }

            @Override
            public void onVideoComplete(String s, String s1) {

            }

            @Override
            public void onEndcardShow(String s, String s1) {

            }
        });
        //请求一次视频广告
        CheckRequestAd();
    }

    @Override
    protected void RequestAd() {
        // Returns at once; the outcome arrives through onVideoLoadSuccess or onVideoLoadFail.
        mtgRewardVideoHandler.load();
    }

    @Override
    protected void ShowAd() {
        // Does not check readiness itself; IsAvailable holds that test.
        mtgRewardVideoHandler.show("1");
    }

    /**
     * Left empty; the SDK closes its own full-screen ad.
     */
    @Override
    protected void HideAd() {

    }

    @Override
    public boolean IsAvailable() {
        return mtgRewardVideoHandler != null && mtgRewardVideoHandler.isReady() && mAdState == ADConstant.ADState.LoadSuccess;
    }
}
