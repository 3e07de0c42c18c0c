/*
 * Adapts a TopOn native ad to BaseNative and renders it inside the template FrameLayout supplied
 * with the load data. RequestAd creates the ATNative loader and the ATNativeAdView once, passes
 * the template's pixel size as local extras and starts a request. ShowAd takes the loaded ad,
 * attaches the ad view to the template, wires impression, click and close-button listeners, then
 * renders and prepares the ad through the supplied render. HideAd destroys the shown ad, detaches
 * the view and hides the template, and the next ShowAd makes the template visible again.
 */
package com.cydezo.sdk.ads.topon;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;
import com.cydezo.sdk.R;
import com.cydezo.sdk.ads.ADConstant;
import com.cydezo.sdk.ads.base.BaseNative;
import com.cydezo.sdk.ads.base.NativeLoadData;
import com.cydezo.sdk.ads.config.SDKMgr;
import com.cydezo.sdk.utils.SDKLogger;

import java.util.HashMap;
import java.util.Map;

public class TopOnNative extends BaseNative {
    protected final static  String TAG = "TopOnNative";

    private ATNative mATNative;
    private ATNativeAdView mAnyThinkNativeAdView;
    private FrameLayout mLayout;
    /**
     * Supplies the layout for renderAdView and the click view passed to prepare, so it must be set
     * in the load data before ShowAd runs.
     */
    private NativeDemoRender mNativeRender;
    private ImageView mCloseView;
    private NativeAd mNativeAd;

    public TopOnNative(NativeLoadData loadData){
        super(loadData);

        mNativeRender = loadData.mTopOnNativeRender;
        mLayout = loadData.mTemplateView;
        // Clears whatever the template held before, since the ad view is added to it later.
        mLayout.removeAllViews();
        initCloseView();
        CheckRequestAd();
    }

    @Override
    public void RequestAd() {
        super.RequestAd();
        if(mATNative == null){
            TopOnConfig config = SDKMgr.getConfig(TopOnConfig.class);
            mATNative = new ATNative(mActivity, config.getNativeId(), new ATNativeNetworkListener() {
                @Override
                public void onNativeAdLoaded() {
                    OnAdLoadSuccess();
                }

                @Override
                public void onNativeAdLoadFail(AdError adError) {
                    OnAdLoadFailed(adError.toString());
                }
            });
        }

        if(mAnyThinkNativeAdView == null){
            mAnyThinkNativeAdView = new ATNativeAdView(mActivity);
        }

        // Without a template the request is skipped and mAdState keeps its previous value.
        if(mLayout==null){
            SDKLogger.error("TopOnNative mLayout is null");
            return;
        }
        Map<String, Object> networkLocalMap = new HashMap<>();
        // Sizes are the template's current pixel dimensions, e.g. 1080 by 300 for a full-width
        // template that is 300 pixels high.
        networkLocalMap.put("key_width", mLayout.getWidth());
        networkLocalMap.put("key_height", mLayout.getHeight());
        mATNative.setLocalExtra(networkLocalMap);
        mATNative.makeAdRequest();

        mAdState = ADConstant.ADState.Loading;
    }

    @Override
    public boolean IsAvailable() {
        if(mATNative == null){
            return false;
        }
        return (mAdState == ADConstant.ADState.LoadSuccess  && mATNative.checkAdStatus().isReady());
    }

    @Override
    protected void ShowAd() {
        if(mATNative == null){
            return;
        }
        NativeAd nativeAD = mATNative.getNativeAd();
        if(nativeAD!=null) {
            if(mAnyThinkNativeAdView!=null){
                mAnyThinkNativeAdView.removeAllViews();
                // The view is attached only when it has no parent, which is the case on first show
                // and after HideAd, so repeated shows do not add it twice.
                if(mAnyThinkNativeAdView.getParent()==null){
                    mLayout.setVisibility(View.VISIBLE);
                    mLayout.addView(mAnyThinkNativeAdView);
                }
            }

            mNativeAd = nativeAD;
            nativeAD.setNativeEventListener(new ATNativeEventListener() {
                @Override
                public void onAdImpressed(ATNativeAdView view, ATAdInfo entity) {
                    OnNativeShowSucc();
                }

                @Override
                public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {
                    OnNativeClicked();
                }

                @Override
                public void onAdVideoStart(ATNativeAdView view) {
                    // OnNativeShowSucc is raised in onAdImpressed, for video and non-video ads alike.
                }

                @Override
                public void onAdVideoEnd(ATNativeAdView view) {

                }

                @Override
                public void onAdVideoProgress(ATNativeAdView view, int progress) {

                }
            });

            // The ad's own close button routes to HideAd, so the base class sees the same close as
            // it does for an explicit hide.
            mNativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
                @Override
                public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo entity) {
                    TopOnNative.this.HideAd();
                }
            });
           // Rendering fills the ad view first; prepare is then given that filled view and the
           // render's click view.
           nativeAD.renderAdView(mAnyThinkNativeAdView, mNativeRender);
           nativeAD.prepare(mAnyThinkNativeAdView, mNativeRender.getClickView(), null);
        }
    }

    @Override
    protected void HideAd() {
        if(mNativeAd!=null){
            mNativeAd.destory();
            mNativeAd = null;
        }
        ViewGroup parent = (ViewGroup)mAnyThinkNativeAdView.getParent();
        if(parent!=null){
            parent.removeView(mAnyThinkNativeAdView);
        }

        // GONE frees the template's space until ShowAd sets it VISIBLE again.
        mLayout.setVisibility(View.GONE);
        OnBaseAdClosed();
    }

    @Override
    protected void RefreshNative() {

    }

    private void initCloseView() {
        if (mCloseView == null) {
            mCloseView = new ImageView(mActivity);

            // With density 2.75, 5dp gives 13.75 + 0.5, so 14 pixels of padding, and 30dp gives
            // 82.5 + 0.5, so 83 pixels of width.
            int padding = dip2px(5);
            mCloseView.setImageResource(R.drawable.ad_close);
            mCloseView.setPadding(padding, padding, padding, padding);
            int imageWidth =  dip2px(30);
            int margin = dip2px(2);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imageWidth, imageWidth);
            layoutParams.topMargin = margin;
            layoutParams.rightMargin = margin;
            //设置右上角
            layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
            mCloseView.setLayoutParams(layoutParams);
        }
    }
    private int dip2px(float dpValue) {
        final float scale = mActivity.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating, e.g.
        // 3dp at density 1.5 gives 4.5 + 0.5, so 5 rather than 4.
        return (int) (dpValue * scale + 0.5f);
    }
}
