package com.cydezo.sdk.ads.topon;

import android.app.Activity;
import android.view.View;

import com.anythink.nativead.api.ATNativeAdRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Renderer handed to TopOn for native ads. It keeps the views that take the ad's clicks, which
 * TopOnNative registers through NativeAd.prepare.
 */
public class NativeDemoRender implements ATNativeAdRenderer {

    private final List<View> mClickView = new ArrayList<>();

    public NativeDemoRender(Activity activity) {
    }

    public List<View> getClickView() {
        return mClickView;
    }
}
