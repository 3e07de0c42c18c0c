/*
 * Wraps the MBridge interstitial video handler so the shared BaseInterstitial flow can load it,
 * show it and test whether it is ready. The constructor makes the handler from the interstitial
 * placement and unit that MtgConfig parsed. It maps the SDK's video load, show, click and close
 * events into the base-class hooks, then asks for a first load through CheckRequestAd.
 */
package com.cydezo.sdk.ads.mtg;

import android.app.Activity;

import com.cydezo.sdk.ads.ADConstant;
import com.cydezo.sdk.ads.base.BaseInterstitial;
import com.cydezo.sdk.ads.config.SDKMgr;
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;

import java.util.Map;

/**
 * Mtg的ISV广告包装类
 */
public class MtgInsertVideo extends BaseInterstitial {
    private MBInterstitialVideoHandler mtgInterstitialVideoHandler;
    public MtgInsertVideo(Activity activity)
    {
        super(activity);
        Map<String, String> videoParam = SDKMgr.getConfig(MtgConfig.class).getInsertVideoParam();
        mtgInterstitialVideoHandler = new MBInterstitialVideoHandler(mActivity, videoParam.get(MtgConfig.INSERTVIDEO_PLACEMENTID), videoParam.get(MtgConfig.INSERTVIDEO_UNITID));
        mtgInterstitialVideoHandler.setInterstitialVideoListener(new InterstitialVideoListener() {
            // Ignored: only onVideoLoadSuccess marks the ad as loaded, so the base state waits
            // until the video itself is ready.
            @Override
            public void onLoadSuccess(String s, String s1) {

            }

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
                OnInterstitialShowSucc();
            }

            // A failed show is treated as a close so the base-class show flow still ends.
            @Override
            public void onShowFail(String s) {
                OnBaseAdClosed();
            }

            @Override
            public void onVideoAdClicked(String s, String s1) {
                OnInterstitalClicked();
            }

            @Override
            public void onVideoComplete(String s, String s1) {

            }

            @Override
            public void onEndcardShow(String s, String s1) {

            }

            @Override
            public void onAdClose(boolean b) {
                // The SDK's flag is stored before OnBaseAdClosed runs, so the close handling can
                // read it.
                mAdResult = b;
                OnBaseAdClosed();
            }

            @Override
            public void onAdCloseWithIVReward(boolean b, int i) {

            }
        });
        //请求一次ISV广告
        CheckRequestAd();
    }

    @Override
    protected void RequestAd() {
        // Returns at once; the result arrives through onVideoLoadSuccess or onVideoLoadFail.
        mtgInterstitialVideoHandler.load();
    }

    @Override
    protected void ShowAd() {
        // Does not check readiness itself; IsAvailable holds that test.
        mtgInterstitialVideoHandler.show();
    }

    @Override
    public boolean IsAvailable() {
        // Both the SDK handler and the base state have to agree before the ad counts as available.
        return mtgInterstitialVideoHandler != null && mtgInterstitialVideoHandler.isReady() && mAdState == ADConstant.ADState.LoadSuccess;
    }

    /**
     * Left empty; the SDK shows and closes the full-screen ad itself.
     */
    @Override
    protected void HideAd() {

    }
}
