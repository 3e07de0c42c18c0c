/*
 * Wraps an MBridge banner view so the shared BaseBanner flow can load it, attach it to the screen,
 * detach it and ask whether it is ready. The constructor builds the view from the banner placement
 * and unit that MtgConfig parsed. It routes the SDK's load, impression, click and close callbacks
 * into the base-class hooks, then calls CheckRequestAd. ShowAd and HideAd move this one view in
 * and out of its parent. IsAvailable reports ready once the base state is LoadSuccess.
 */
package com.cydezo.sdk.ads.mtg;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cydezo.sdk.ads.ADConstant;
import com.cydezo.sdk.ads.base.BannerLoadData;
import com.cydezo.sdk.ads.base.BaseBanner;
import com.cydezo.sdk.ads.config.SDKMgr;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.BannerSize;
import com.mbridge.msdk.out.MBBannerView;

import java.util.Map;

/**
 * Mtg的Banner广告包装类
 */
public class MtgBanner extends BaseBanner {
    /**
     * Instance initializers run after the superclass constructor returns, so this uses whatever
     * mActivity the BaseBanner constructor set; this one view serves every load and show of the
     * object.
     */
    private MBBannerView mtgBannerView = new MBBannerView(mActivity);
    public MtgBanner(BannerLoadData LoadData)
    {
        super(LoadData);
        // -1 is MATCH_PARENT, so by default the view fills its container; ShowAd replaces these
        // params whenever it adds the view.
        mtgBannerView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        // MtgConfig must already have parsed its server params; otherwise both map values are null
        // and init receives nulls.
        Map<String, String> bannerParam = SDKMgr.getConfig(MtgConfig.class).getBannerParam();
        mtgBannerView.init(new com.mbridge.msdk.out.BannerSize(3, 0, 0), bannerParam.get(MtgConfig.BANNER_PLACEMENTID), bannerParam.get(MtgConfig.BANNER_UNITID));
        mtgBannerView.setRefreshTime(50);
        // Each SDK event that has a base-class counterpart is forwarded; the load callbacks are
        // the only path by which load results reach the base class.
        mtgBannerView.setBannerAdListener(new BannerAdListener() {
            @Override
            public void onLoadFailed(String s) {
                OnAdLoadFailed(s);
            }

            @Override
            public void onLoadSuccessed() {
                OnAdLoadSuccess();
            }

            @Override
            public void onLogImpression() {
                OnBannerShowSucc();
            }

            @Override
            public void onClick() {
                OnBannerClicked();
            }

            // These SDK events have no base-class hook and are ignored.
            @Override
            public void onLeaveApp() {

            }

            @Override
            public void showFullScreen() {

            }

            @Override
            public void closeFullScreen() {

            }

            // A banner closed through the SDK is reported the same way as HideAd reports it.
            @Override
            public void onCloseBanner() {
                OnBaseAdClosed();
            }
        });
        //请求一次Banner广告
        CheckRequestAd();
    }

    @Override
    protected void RequestAd()
    {
        // Returns at once; the result comes back later through onLoadSuccessed or onLoadFailed.
        mtgBannerView.load();
    }
    @Override
    protected void ShowAd()
    {
        if(mtgBannerView != null)
        {
            WaitShow = false;
            // The view must be detached first because Android throws if a view that still has a
            // parent is added again, so repeated ShowAd calls just move it.
            ViewGroup parent = (ViewGroup)mtgBannerView.getParent();
            if(parent != null)
            {
                parent.removeView(mtgBannerView);
            }
            // With no host layout the banner goes over the activity content at a fixed height of
            // 200 pixels; otherwise it is inserted at index 0 of m_Layout, beneath that layout's
            // other children.
            if(m_Layout == null)
            {
                FrameLayout.LayoutParams lp = getBannerActivityParams();
                lp.height = 200;
                mActivity.addContentView(mtgBannerView, lp);
            }
            else
            {
                m_Layout.addView(mtgBannerView,0,getBannerLayoutParams());
            }
        }
    }
    @Override
    protected void HideAd() {
        // Cleared before the null check so a pending show is dropped either way.
        WaitShow = false;
        if(mtgBannerView == null)
        {
            return;
        }
        ViewGroup parent = (ViewGroup) mtgBannerView.getParent();

        if (parent != null)
        {
            parent.removeView(mtgBannerView);
        }
        // Hiding counts as a close for the base class, the same as onCloseBanner.
        OnBaseAdClosed();
    }

    @Override
    public boolean IsAvailable() {
        // The view is never null after construction, so this depends only on the load state set
        // through the listener.
        return mtgBannerView != null  && mAdState == ADConstant.ADState.LoadSuccess;
    }

    /**
     * Nothing to do here; the view refreshes on the interval passed to setRefreshTime in the
     * constructor.
     */
    @Override
    protected void RefreshBanner() {

    }
}
