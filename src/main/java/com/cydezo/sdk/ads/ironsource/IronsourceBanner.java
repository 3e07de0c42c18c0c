/*
 * Adapts an IronSource banner layout to the BaseBanner lifecycle. RequestAd creates a fresh
 * layout, attaches a listener and loads it with the placement taken from the registered
 * IronsourceConfig. A loaded banner stays invisible until ShowAd attaches it to the activity
 * content or to m_Layout. HideAd and RefreshBanner both detach and destroy the layout, and
 * RefreshBanner then requests a new one.
 */
package com.cydezo.sdk.ads.ironsource;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cydezo.sdk.ads.ADConstant;
import com.cydezo.sdk.ads.base.BannerLoadData;
import com.cydezo.sdk.ads.base.BaseBanner;
import com.cydezo.sdk.ads.config.SDKMgr;
import com.cydezo.sdk.utils.SDKLogger;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

public class IronsourceBanner extends BaseBanner {

	private IronSourceBannerLayout mBanner;
	
	public IronsourceBanner(BannerLoadData data) {
		super(data);
		CheckRequestAd();
		// Set after CheckRequestAd has already run in the constructor.
		mRefreshInterval = 40;
	}
 
	private ISBannerSize getAdSize() {
		switch (mBannerSize) {
		case LARGE:
			return ISBannerSize.LARGE;
		case RECTANGLE:
			return ISBannerSize.RECTANGLE;
		case SMALL:
			return ISBannerSize.BANNER;
		case SMART:
			return ISBannerSize.SMART;
		default:
			break;
		}
		return ISBannerSize.SMART;
	}
	
	@Override
	protected void RequestAd() {
		super.RequestAd();
		
		mBanner = IronSource.createBanner(mActivity, getAdSize());
		
		mBanner.setBannerListener(new BannerListener() {
			
			@Override
			public void onBannerAdLoaded() {
				// The banner is kept hidden after loading; only ShowAd makes it visible.
				mBanner.setVisibility(View.INVISIBLE);
				OnAdLoadSuccess();
			}
			
			@Override
			public void onBannerAdLoadFailed(IronSourceError error) {
				OnAdLoadFailed(error.toString());
			}
			
			@Override
			public void onBannerAdClicked() {
				OnBannerClicked();
			}
			
			@Override
			public void onBannerAdLeftApplication() {}
			
			@Override
			public void onBannerAdScreenDismissed() {}
			
			@Override
			public void onBannerAdScreenPresented() {}
		});
		
		// An IronsourceConfig must be registered in SDKMgr, otherwise getConfig returns null here.
		String placementID = SDKMgr.getConfig(IronsourceConfig.class).getBannerPlacementID();
		// An empty placement ID loads the default placement; otherwise the named placement is
		// loaded.
		if(placementID.isEmpty()) {
			IronSource.loadBanner(mBanner);
		}else {
			IronSource.loadBanner(mBanner, placementID);
		}
	}

	@Override
	protected void ShowAd() {
		if(mBanner == null) {
			return;
		}
		WaitShow = false;
		// A view can have only one parent, and adding it while it is still attached would throw,
		// so it is detached first.
		ViewGroup vg = (ViewGroup) mBanner.getParent();
		if(vg != null) {
			vg.removeView(mBanner);
		}
		if(m_Layout == null) {
			mActivity.addContentView(mBanner, getBannerActivityParams());
		}else {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT); 
			// Index 0 puts the banner beneath any views already in m_Layout.
			m_Layout.addView(mBanner, 0, params);
		}
		mBanner.setVisibility(View.VISIBLE);
		
		OnBannerShowSucc();
	}
 
	@Override
	protected void HideAd() {
		DestroyAd();
		
		// 广告事件回调
		OnBaseAdClosed();
	}

	private void DestroyAd() {
		if(mBanner != null) {
			ViewGroup vg = (ViewGroup) mBanner.getParent();
			if(vg != null) {
				vg.removeView(mBanner);
			}
			IronSource.destroyBanner(mBanner);
			// Cleared so that IsAvailable and ShowAd treat the destroyed banner as absent.
			mBanner = null;
		}
	}
	 
	@Override
	protected void RefreshBanner() {
		SDKLogger.log("RefreshBanner");
		DestroyAd();
		
		// Resetting the state and setting WaitShow marks the next load as one to show, which
		// ShowAd clears again.
		mAdState = ADConstant.ADState.None;
		WaitShow = true;
		CheckRequestAd();
	}
 
	 
	@Override
	public boolean IsAvailable() {
		// Requires both a live layout and a successful load; a destroyed banner reports false even
		// if the state was LoadSuccess.
		return (mBanner != null && mAdState == ADConstant.ADState.LoadSuccess);
	}
}
