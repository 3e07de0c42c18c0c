/*
 * Shows an anchored adaptive banner from the Google Mobile Ads SDK, either inside the host layout
 * or on top of the activity's content view. RequestAd tears down any existing AdView and builds a
 * new one sized to the available width. Its AdListener forwards load, click and close events to
 * the BaseBanner callbacks. ShowAd moves the view under its parent, and HideAd removes and
 * destroys it. IsAvailable needs both mAdView and a LoadSuccess state, and Destory resets both.
 */
package com.cydezo.sdk.ads.admob;

import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.cydezo.sdk.ads.ADConstant;
import com.cydezo.sdk.ads.base.BannerLoadData;
import com.cydezo.sdk.ads.base.BaseBanner;
import com.cydezo.sdk.ads.config.SDKMgr;

public class AdMobBanner extends BaseBanner {
	/**
	 * Null whenever no banner exists; RequestAd creates it and Destory clears it.
	 */
	private AdView mAdView;

	public AdMobBanner(BannerLoadData data) {
		super(data);
		CheckRequestAd();
	}

	/**
	 * The adaptive size API takes a width in dp, so the pixel width is divided by the screen
	 * density. A measured layout width is used when there is one. A null layout, or one not yet
	 * measured (width 0), falls back to the full display width. Example: a 1080 px display at
	 * density 2.75 gives 1080 / 2.75 = 392.7, truncated to 392 dp.
	 */
	private AdSize getFullWidthAdaptiveSize(){
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float widthPixels = (float) outMetrics.widthPixels;
		float density = outMetrics.density;
		int width = (m_Layout == null || m_Layout.getWidth() == 0) ? (int) widthPixels : m_Layout.getWidth();
		int adwidth = (int) (width / density);
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mActivity, adwidth);
	}

	@Override
	public void RequestAd() {
		super.RequestAd();
		// After Destory mAdView is null, so the block below builds a new AdView on every request,
		// with the current size and unit id.
		Destory();
		if (mAdView == null) {
			mAdView = new AdView(mActivity);
			mAdView.setAdSize(getFullWidthAdaptiveSize());
			mAdView.setAdUnitId(SDKMgr.getConfig(AdMobConfig.class).getBannerId());
			AdMobBanner self = this;
			mAdView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					self.OnAdLoadSuccess();
				}

				@Override
				public void onAdFailedToLoad(LoadAdError loadAdError) {
					self.OnAdLoadFailed(loadAdError.toString());
				}

				@Override
				public void onAdOpened() {

				}

				@Override
				public void onAdClicked() {
					OnBannerClicked();
				}

				@Override
				public void onAdClosed() {
					self.OnBaseAdClosed();
				}
			});
		}
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// The state is Loading right after the request is issued, and IsAvailable stays false
		// until the state becomes LoadSuccess.
		mAdState = ADConstant.ADState.Loading;
	}

	@Override
	public boolean IsAvailable() {
		if (mAdView == null) {
			return false;
		}
		return mAdState == ADConstant.ADState.LoadSuccess;
	}

	@Override
	protected void ShowAd() {
		if (mAdView != null) {
			WaitShow = false;
			// Android throws if a view that already has a parent is added again, so the banner is
			// detached first.
			ViewGroup parent = (ViewGroup) mAdView.getParent();
			if (parent != null) {
				parent.removeView(mAdView);
			}
			if (m_Layout == null) {
				mActivity.addContentView(mAdView, getBannerActivityParams());
			} else {
				// Index 0 inserts the banner as the layout's first child.
				m_Layout.addView(mAdView, 0, getBannerLayoutParams());
			}
			OnBannerShowSucc();
		}
	}

	@Override
	protected void HideAd() {
		WaitShow = false;
		if (mAdView == null) {
			return;
		}
		ViewGroup parent = (ViewGroup) mAdView.getParent();
		if (parent != null) {
			parent.removeView(mAdView);
		}
		// Because hiding destroys the view, IsAvailable stays false until a later RequestAd builds
		// and loads a new banner.
		Destory();
		OnBaseAdClosed();
	}

	@Override
	protected void RefreshBanner() {
	}

	void Destory() {
		if (mAdView != null) {
			WaitShow = false;
			mAdState = ADConstant.ADState.None;
			mAdView.destroy();
			mAdView = null;
		}
	}
}
