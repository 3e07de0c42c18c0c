// Stand-in for the Mintegral SDK, which no registry serves: it loads no ads, and every load reports
// no fill later on the main thread.
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MBRewardVideoHandler {
    private RewardVideoListener listener;

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        RewardVideoListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(() -> l.onVideoLoadFail("no fill"));
        }
    }

    public boolean isReady() {
        return false;
    }

    public void show(String rewardId) {
        if (listener != null) {
            listener.onShowFail("no ad loaded");
        }
    }
}
