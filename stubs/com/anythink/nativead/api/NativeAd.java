// Stand-in for the TopOn (AnyThink) SDK, which no registry serves: it loads no ads, and every load
// reports no fill later on the main thread.
package com.anythink.nativead.api;

import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

public abstract class NativeAd {
    public abstract void setNativeEventListener(ATNativeEventListener listener);

    public abstract void setDislikeCallbackListener(ATNativeDislikeListener listener);

    public abstract void renderAdView(ATNativeAdView view, ATNativeAdRenderer renderer);

    public abstract void prepare(ATNativeAdView view, List<View> clickViews, FrameLayout.LayoutParams closeParams);

    public abstract void destory();
}
