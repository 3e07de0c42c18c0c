// Stand-in for the Mintegral SDK, which no registry serves: it loads no ads, and every load reports
// no fill later on the main thread.
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MBBannerView extends FrameLayout {
    private BannerAdListener listener;

    public MBBannerView(Context context) {
        super(context);
    }

    public void init(BannerSize size, String placementId, String unitId) {
    }

    public void setRefreshTime(int seconds) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        BannerAdListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(() -> l.onLoadFailed("no fill"));
        }
    }
}
