/*
 * A banner showing one drawable resource as its image, with an optional label as title.
 */
package com.pelvorix.vbox.main.home.models;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvorix.vbox.main.widgets.banner.BannerItem;

public class ResourceBanner implements BannerItem {



    private String mLabel;
    private int mResourceId;

    public ResourceBanner(int id) {
        this.mResourceId = id;
    }

    public void setLabel(String label) {
        this.mLabel = label;
    }

    @Override
    public CharSequence getTitle() {
        // The title is null until setLabel is called.
        return mLabel;
    }

    @Override
    public CharSequence getSubtitle() {
        return null;
    }

    @Override
    public Object getValue() {
        // The resource id is returned boxed as an Integer.
        return mResourceId;
    }

    @Override
    public boolean matches(BannerItem bannerItem) {
        return false;
    }

    @Override
    public View createView(ViewGroup parent) {
        // Each call builds a new ImageView with FIT_XY, so the image stretches to the view's
        // bounds without keeping its aspect ratio.
        ImageView iv = new ImageView(parent.getContext());
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setImageResource(mResourceId);
        return iv;
    }
}
