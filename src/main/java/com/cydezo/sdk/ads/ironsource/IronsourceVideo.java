package com.cydezo.sdk.ads.ironsource;

import android.app.Activity;

import com.cydezo.sdk.ads.base.BaseVideo;
import com.cydezo.sdk.ads.config.SDKMgr;
import com.cydezo.sdk.utils.SDKLogger;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * Rewarded video with no explicit load call. Readiness is reported through
 * onRewardedVideoAvailabilityChanged.
 */
public class IronsourceVideo extends BaseVideo {

	public IronsourceVideo(Activity activity) {
		super(activity);
		
		IronSource.setRewardedVideoListener(new RewardedVideoListener() {

			@Override
			public void onRewardedVideoAdStarted() {}

			/**
			 * Invoked when a rewarded video ad view is about to be presented
			 * on the screen.
			 */
			@Override
			public void onRewardedVideoAdOpened() {
				OnVideoShowSucc();
			}

			/**
			 * Invoked when the video ad finishes playing.
			 */
			@Override
			public void onRewardedVideoAdEnded() {}

			/**
			 * Invoked when the video ad is about to be closed.
			 */
			@Override
			public void onRewardedVideoAdClosed() {
				OnBaseAdClosed();
			}

			/**
			 * Invoked when the user has earned the reward.
			 */
			@Override
			public void onRewardedVideoAdRewarded(Placement placement) {
				SDKLogger.log("onRewardedVideoAdRewarded");
				// Set before OnVideoWatchSucc so that handler sees the reward as earned.
				mAdResult = true;
				OnVideoWatchSucc();
			}

			/**
			 * Invoked when the ad fails to be shown.
			 */
			@Override
			public void onRewardedVideoAdShowFailed(IronSourceError error) {
				OnBaseAdClosed();
			}

			/**
			 * Invoked when the end user clicked on the RewardedVideo ad
			 */
			@Override
			public void onRewardedVideoAdClicked(Placement placement) {}


			/**
			 * Indicates whether there is an available ad. If ad available is
			 * true, the loading process is complete.
			 */
			@Override
			public void onRewardedVideoAvailabilityChanged(boolean available) {
				// Only a change to available is reported. A change to unavailable leaves the state
				// as it was.
				if(available) {
					OnAdLoadSuccess();
				}
			}
		});
		
		// Runs after the listener is registered, so an availability callback that follows is not
		// missed.
		CheckRequestAd();
	}
	
	@Override
	protected void RequestAd() {
		// Only base bookkeeping happens here. No IronSource load call is made for rewarded video.
		super.RequestAd();
	}

	@Override
	protected void ShowAd() {
		String placementID = SDKMgr.getConfig(IronsourceConfig.class).getVideoPlacementID();
		
		// An empty placement shows the SDK's default rewarded placement.
		if(placementID.isEmpty()) {
			IronSource.showRewardedVideo();
		}else {
			IronSource.showRewardedVideo(placementID);
		}
	}
	
	@Override
	protected void HideAd() {}
}
