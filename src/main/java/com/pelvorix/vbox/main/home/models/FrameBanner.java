/*
 * Creates a banner view whose image is animated frame by frame by FrameAnimator using
 * AnimType.BANNER. It has no title, subtitle or value and matches no other item.
 */
package com.pelvorix.vbox.main.home.models;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.supershow.anim.frame.AnimType;
import com.pelvorix.vbox.main.supershow.anim.frame.FrameAnimator;
import com.pelvorix.vbox.main.widgets.banner.BannerItem;

public class FrameBanner implements BannerItem {
    private int[] frames;
    public FrameBanner(int[] frames) {
        this.frames = frames;
    }
    @Override
    public CharSequence getTitle() {
        return null;
    }

    @Override
    public CharSequence getSubtitle() {
        return null;
    }

    @Override
    public Object getValue() {
        return null;
    }


    @Override
    public boolean matches(BannerItem bannerItem) {
        return false;
    }

    @Override
    public View createView(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_layout_framanimation, parent, false);
        ImageView image = (ImageView)v.findViewById(R.id.banner_layout_fram_image);
        // Each createView call starts a new FrameAnimator with a frame interval of 70. Nothing in
        // this class stops it.
        FrameAnimator frameAnimator = new FrameAnimator(parent.getContext(), image, AnimType.BANNER);
        frameAnimator.setFrameInterval(70);
        frameAnimator.start();
        return v;
    }

}
