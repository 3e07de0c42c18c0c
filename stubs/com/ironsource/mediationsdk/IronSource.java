// Stand-in for the IronSource mediation SDK, which no registry serves: it loads no ads, and every
// load reports no fill later on the main thread.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * Ads never load here: each load reports error 509 later on the main thread, and each show fails
 * at once on the caller's thread.
 */
public class IronSource {
    private static InterstitialListener interstitialListener;
    private static RewardedVideoListener rewardedVideoListener;

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static IronSourceError noFill() {
        return new IronSourceError(509, "No ads to show");
    }

    public static void setConsent(boolean consent) {
    }

    /**
     * Ignores the app key and starts nothing, unlike IronSource, whose init starts the SDK and its
     * ad networks.
     */
    public static void init(Activity activity, String appKey) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        post(() -> {
            if (!banner.destroyed && banner.listener != null) {
                banner.listener.onBannerAdLoadFailed(noFill());
            }
        });
    }

    public static void loadBanner(IronSourceBannerLayout banner, String placementName) {
        loadBanner(banner);
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.destroyed = true;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        InterstitialListener listener = interstitialListener;
        if (listener != null) {
            post(() -> listener.onInterstitialAdLoadFailed(noFill()));
        }
    }

    public static void showInterstitial() {
        if (interstitialListener != null) {
            interstitialListener.onInterstitialAdShowFailed(noFill());
        }
    }

    public static void showInterstitial(String placementName) {
        showInterstitial();
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void showRewardedVideo() {
        if (rewardedVideoListener != null) {
            rewardedVideoListener.onRewardedVideoAdShowFailed(noFill());
        }
    }

    public static void showRewardedVideo(String placementName) {
        showRewardedVideo();
    }
}
