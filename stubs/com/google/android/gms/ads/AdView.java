// Stand-in for the Google Mobile Ads SDK, which no registry serves: it loads no ads, and every load
// reports "no fill" later on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/** A banner view. Its loads report no fill, unless a test's own call to fillForTest makes them fill. */
public class AdView extends FrameLayout {
    private static boolean testFill;
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    /** Test-only: while set, loads report a loaded banner instead of no fill. */
    public static void fillForTest(boolean fill) {
        testFill = fill;
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (testFill) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!destroyed && listener != null) {
                    listener.onAdLoaded();
                }
            });
            return;
        }
        LoadAdError.postNoFill(error -> {
            if (!destroyed && listener != null) {
                listener.onAdFailedToLoad(error);
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
