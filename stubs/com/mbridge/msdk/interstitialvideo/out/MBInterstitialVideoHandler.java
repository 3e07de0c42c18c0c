// Stand-in for the Mintegral SDK, which no registry serves: it loads no ads, and every load reports
// no fill later on the main thread.
package com.mbridge.msdk.interstitialvideo.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MBInterstitialVideoHandler {
    private InterstitialVideoListener listener;

    public MBInterstitialVideoHandler(Context context, String placementId, String unitId) {
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        InterstitialVideoListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(() -> l.onVideoLoadFail("no fill"));
        }
    }

    public boolean isReady() {
        return false;
    }

    public void show() {
        if (listener != null) {
            listener.onShowFail("no ad loaded");
        }
    }
}
