/*
 * Wraps a TopOn (AnyThink SDK) splash ad in the BaseSplash lifecycle. One ATSplashAd is created
 * per instance, loaded on each request, and its load, show, click and dismiss callbacks are
 * forwarded to the base class hooks. Showing adds a sized FrameLayout to the current activity's
 * content as the render target, and both dismissal and HideAd detach it again.
 */
package com.cydezo.sdk.ads.topon;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdListener;
import com.anythink.splashad.api.IATSplashEyeAd;
import com.cydezo.sdk.ads.ADConstant;
import com.cydezo.sdk.ads.AppOpenManager;
import com.cydezo.sdk.ads.base.BaseSplash;
import com.cydezo.sdk.ads.config.SDKMgr;

public class TopOnSplash extends BaseSplash {
    protected static final String TAG = "TopOnSplash";
    /**
     * Created on the first RequestAd and reused afterwards, so the listener is attached once and
     * later requests only call loadAd again.
     */
    ATSplashAd mSplash = null;
    private FrameLayout mSplashContainer = null;

    public TopOnSplash(Activity activity) {
        super(activity);
        CheckRequestAd();
    }

    @Override
    protected void RequestAd() {
        super.RequestAd();

        if (mSplash == null) {
            final TopOnConfig config = SDKMgr.getConfig(TopOnConfig.class);
            mSplash = new ATSplashAd(mActivity, config.getSplashId(), new ATSplashAdListener() {
                @Override
                public void onAdLoaded() {
                    OnAdLoadSuccess();
                }

                @Override
                public void onNoAdError(AdError adError) {
                    OnAdLoadFailed(adError.toString());
                }

                @Override
                public void onAdShow(ATAdInfo atAdInfo) {
                    OnSplashShowSucc();
                }
                @Override
                public void onAdClick(ATAdInfo atAdInfo) {
                    OnSplashClicked();
                }

                @Override
                public void onAdDismiss(ATAdInfo atAdInfo, IATSplashEyeAd iatSplashEyeAd) {
                    // The container is detached before OnBaseAdClosed runs, so the base close
                    // handling already sees the splash view gone.
                    removeSplashContainer();
                    OnBaseAdClosed();
                }
            });
        }

        // Runs on every request, including repeats on the reused ad object; the outcome comes back
        // through OnAdLoadSuccess or OnAdLoadFailed in the listener.
        mSplash.loadAd();
        
        mAdState = ADConstant.ADState.Loading;
    }
    @Override
    public boolean IsAvailable() {
        if (mSplash == null) {
            return false;
        }
        // Both checks must pass: mAdState records that the last load succeeded, and isAdReady asks
        // the SDK whether it still holds an ad.
        return mAdState == ADConstant.ADState.LoadSuccess && mSplash.isAdReady();
    }

    @Override
    protected void ShowAd() {
        if (mSplash != null) {
            // The ad shows on the activity AppOpenManager reports as current, not on the mActivity
            // used for loading, and each show builds a new container there.
            Activity act = AppOpenManager.I().GetCurrentActivity();
            mSplash.show(act, getSplashFL(act));
        }
    }
    private FrameLayout getSplashFL(Activity act) {
        FrameLayout.LayoutParams fl = null;

        int orientation = act.getResources().getConfiguration().orientation;

        // Locks the orientation to the current one and sizes the splash container
        int screenWidth = 0;
        int screenHeight = 0;
        // Landscape keeps full height and 90% width, so a 2400x1080 display gives 2160x1080.
        // Portrait and undefined orientations keep full width and 85% height, so 1080x2400 gives
        // 1080x2040, with the int cast truncating any fraction.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            screenWidth = (int)(act.getResources().getDisplayMetrics().widthPixels * 0.90);
            screenHeight = act.getResources().getDisplayMetrics().heightPixels;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            screenWidth = act.getResources().getDisplayMetrics().widthPixels;
            screenHeight = (int)(act.getResources().getDisplayMetrics().heightPixels * 0.85);
        } else {
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            screenWidth = act.getResources().getDisplayMetrics().widthPixels;
            screenHeight = (int)(act.getResources().getDisplayMetrics().heightPixels * 0.85);
        }

        fl = new FrameLayout.LayoutParams(screenWidth, screenHeight);
        
        // The container is added to the activity's content and handed to ATSplashAd.show as the
        // place to render.
        FrameLayout container = new FrameLayout(act);
        act.addContentView(container, fl);
        mSplashContainer = container;

        return container;
    }

    @Override
    protected void HideAd() {
        WaitShow = false;
        mAdState = ADConstant.ADState.None;
        removeSplashContainer();
        CheckRequestAd();
    }

    /**
     * May run twice, on dismiss and again in HideAd. It removes the view only while it still has a
     * ViewGroup parent, and clears the field either way.
     */
    private void removeSplashContainer() {
        if (mSplashContainer != null && mSplashContainer.getParent() instanceof ViewGroup) {
            ((ViewGroup) mSplashContainer.getParent()).removeView(mSplashContainer);
        }
        mSplashContainer = null;
    }
}
