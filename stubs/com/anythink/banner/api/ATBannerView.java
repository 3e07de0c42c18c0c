// Stand-in for the TopOn (AnyThink) SDK, which no registry serves: it loads no ads, and every load
// reports no fill later on the main thread.
package com.anythink.banner.api;

import android.content.Context;
import android.widget.FrameLayout;

import com.anythink.core.api.AdError;

public class ATBannerView extends FrameLayout {
    private ATBannerListener listener;
    private boolean destroyed;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdError.postNoFill(error -> {
            if (!destroyed && listener != null) {
                listener.onBannerFailed(error);
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
