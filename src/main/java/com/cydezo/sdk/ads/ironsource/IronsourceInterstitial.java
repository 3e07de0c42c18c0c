package com.cydezo.sdk.ads.ironsource;

import android.app.Activity;

import com.cydezo.sdk.ads.ADConstant;
import com.cydezo.sdk.ads.base.BaseInterstitial;
import com.cydezo.sdk.ads.config.SDKMgr;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

/**
 * The listener is set on the static IronSource API, so a newer instance's listener replaces an
 * older one's.
 */
public class IronsourceInterstitial extends BaseInterstitial {

	
	public IronsourceInterstitial(Activity activity) {
		super(activity);
		IronSource.setInterstitialListener(new InterstitialListener() {
			/**
			 * This method is invoked when the loading of the Interstitial succeeds.
			 */
			@Override
			public void onInterstitialAdReady() {
				OnAdLoadSuccess();
			}

			/**
			 * This method is invoked when the loading of the Interstitial fails.
			 * @param error - An object which represents the reason of the
			 *            failure.
			 */
			@Override
			public void onInterstitialAdLoadFailed(IronSourceError error) {
				OnAdLoadFailed(error.toString());
			}

			/**
			 * This method is invoked when the opened Interstitial is dismissed.
			 */
			@Override
			public void onInterstitialAdClosed() {
				OnBaseAdClosed();
			}

			/**
			 * This method is invoked when the Interstitial opening animation is finished.
			 */
			@Override
			public void onInterstitialAdOpened() {}

			/**
			 * This method is invoked when the Interstitial could not be shown.
			 * @param error - An object which represents the reason of the
			 *            failure in display.
			 */
			@Override
			public void onInterstitialAdShowFailed(IronSourceError error) {
				OnBaseAdClosed();
			}

			/**
			 * This method is invoked once {@link IronSource#showInterstitial()}is called and the
			 * Interstitial was displayed successfully.
			 */
			@Override
			public void onInterstitialAdShowSucceeded() {
				OnInterstitialShowSucc();
			}

			/**
			 * This method is invoked when the Interstitial is clicked.
			 */
			@Override
			public void onInterstitialAdClicked() {
				OnInterstitalClicked();
			}
		});
	}
	
	@Override
	protected void RequestAd() {
		super.RequestAd();
		// Loading takes no placement. The placement ID is applied only when showing.
		IronSource.loadInterstitial();
	}

	@Override
	protected void ShowAd() {
		String placementID = SDKMgr.getConfig(IronsourceConfig.class).getInsertPlacementID();
		// An empty placement shows the SDK's default interstitial placement.
		if(placementID.isEmpty()) {
			IronSource.showInterstitial();
		}else {
			IronSource.showInterstitial(placementID);
		}
	}

	@Override
	public boolean IsAvailable() {
		// Availability depends only on the state that the load callbacks set.
		return (mAdState == ADConstant.ADState.LoadSuccess);
	}

	@Override
	protected void HideAd() {}
}
