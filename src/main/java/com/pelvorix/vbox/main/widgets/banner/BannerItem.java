package com.pelvorix.vbox.main.widgets.banner;

import android.view.View;
import android.view.ViewGroup;

/**
 * One page of a BannerView: it builds its own view.
 */
public interface BannerItem {

    CharSequence getTitle();

    CharSequence getSubtitle();

    Object getValue();

    boolean matches(BannerItem bannerItem);

    View createView(ViewGroup parent);
}
