// Stand-in for the TopOn (AnyThink) SDK, which no registry serves: it loads no ads, and every load
// reports no fill later on the main thread.
package com.anythink.nativead.api;

import android.content.Context;

import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;

import java.util.Map;

public class ATNative {
    private final ATNativeNetworkListener listener;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> extra) {
    }

    public void makeAdRequest() {
        if (listener != null) {
            AdError.postNoFill(listener::onNativeAdLoadFail);
        }
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(false);
    }

    /** Null: no ad has been loaded. */
    public NativeAd getNativeAd() {
        return null;
    }
}
