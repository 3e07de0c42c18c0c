/*
 * Wraps a TopOn banner view behind the BaseBanner lifecycle. RequestAd builds a fresh
 * ATBannerView, sizes it and starts loading, and SDK callbacks are forwarded to the base class's
 * load, show, click and close hooks. ShowAd attaches the view either to the activity content or to
 * m_Layout. HideAd detaches and destroys the view, so a banner must be requested again before it
 * can be shown.
 */
package com.cydezo.sdk.ads.topon;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.cydezo.sdk.ads.ADConstant;
import com.cydezo.sdk.ads.base.BannerLoadData;
import com.cydezo.sdk.ads.base.BaseBanner;
import com.cydezo.sdk.ads.config.SDKMgr;

public class TopOnBanner extends BaseBanner {
    protected final static  String TAG              = "TopOnBanner";

    /**
     * Null until RequestAd runs and again after Destory; ShowAd does nothing while it is null.
     */
    private ATBannerView                mBanner;

    public TopOnBanner(BannerLoadData loadData){
        super(loadData);
        CheckRequestAd();
    }

    @Override
    public void RequestAd() {
        super.RequestAd();

        mBanner  = new ATBannerView(mActivity);
        TopOnConfig config = SDKMgr.getConfig(TopOnConfig.class);
        mBanner.setPlacementId(config.getBannerId());
        mBanner.setBannerAdListener(new ATBannerListener() {
            @Override
            public void onBannerLoaded() {
                OnAdLoadSuccess();
            }

            @Override
            public void onBannerFailed(AdError adError) {
                OnAdLoadFailed(adError.toString());
            }

            @Override
            public void onBannerClicked(ATAdInfo atAdInfo) {
                OnBannerClicked();
            }

            @Override
            public void onBannerShow(ATAdInfo atAdInfo) {
                OnBannerShowSucc();
            }

            @Override
            public void onBannerClose(ATAdInfo atAdInfo) {
                OnBaseAdClosed();
            }

            @Override
            public void onBannerAutoRefreshFail(AdError adError) {

            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo atAdInfo) {

            }
        });
        // Width is the full display width in pixels, e.g. 1080 on a 1080-pixel-wide screen, unless
        // m_Layout is set; then the banner matches the width of the container that ShowAd will add
        // it to.
        int width = mActivity.getResources().getDisplayMetrics().widthPixels;
        if(m_Layout != null){
            width = m_Layout.getWidth();
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,ViewGroup.LayoutParams.WRAP_CONTENT);
        mBanner.setLayoutParams(params);
        mBanner.loadAd();

        mAdState = ADConstant.ADState.Loading;
    }

    @Override
    protected void ShowAd() {
        if(mBanner != null){
            WaitShow = false;
            // Detaching first lets the same view be shown again, as Android rejects adding a view
            // that already has a parent.
            ViewGroup parent = (ViewGroup)mBanner.getParent();
            if(parent != null){
                parent.removeView(mBanner);
            }

            if(m_Layout == null){
                mActivity.addContentView(mBanner,getBannerActivityParams());
            }else{
                // Index 0 makes the banner the first child of m_Layout.
                m_Layout.addView(mBanner,0,getBannerLayoutParams());
            }
        }
    }

    @Override
    protected void HideAd() {
        WaitShow = false;
        if(mBanner == null){
            return;
        }

        ViewGroup parent = (ViewGroup)mBanner.getParent();
        if(parent != null){
            parent.removeView(mBanner);
        }
        // Destory nulls mBanner and resets the state to None, so ShowAd has nothing to show until
        // RequestAd builds a new view.
        Destory();

        OnBaseAdClosed();
    }

    @Override
    protected void RefreshBanner() {

    }

    void Destory(){
        if(mBanner!=null){
            WaitShow = false;
            mAdState = ADConstant.ADState.None;
            mBanner.destroy();
            mBanner = null;
        }
    }
}
