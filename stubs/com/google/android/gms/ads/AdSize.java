// Stand-in for the Google Mobile Ads SDK, which no registry serves: it loads no ads, and every load
// reports "no fill" later on the main thread.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private AdSize() {
    }

    /** A banner as wide as asked; with no ad to show, the size is not kept. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
