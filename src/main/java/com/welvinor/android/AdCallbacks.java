/*
 * Shows an interstitial on each click, then passes the clicked view to the listener set by
 * setInstCallback, whether or not the ad was shown. setInstCallback must be called before the
 * first click, because the result handler calls the listener without a null check.
 */
package com.welvinor.android;

import android.view.View;

import com.cydezo.sdk.ads.ADMgr;
import com.cydezo.sdk.ads.base.AdShowCallback;

public class AdCallbacks implements View.OnClickListener {

    private View.OnClickListener callback;

    public void setInstCallback(View.OnClickListener callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(final View v) {

        ADMgr.I().ShowInterstitial(new AdShowCallback() {
            @Override
            public void OnAdShowResult(boolean bSuccess) {
                callback.onClick(v);
            }
        });
    }
}
