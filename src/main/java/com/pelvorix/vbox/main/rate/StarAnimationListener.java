package com.pelvorix.vbox.main.rate;

import android.animation.ValueAnimator;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.pelvorix.vbox.main.util.AnimationEndListener;

/**
 * Runs when a star's show animation ends. It bounces the star 1.0 → 1.3 → 1.0 over 200 ms, then
 * after the last star's bounce StarBounceListener clears the fragment's hasRated.
 */
class StarAnimationListener extends AnimationEndListener {
    final RateDialogFragment fragment;
    final ImageView view;
    final int index;

    StarAnimationListener(RateDialogFragment fragment, ImageView view, int index) {
        this.fragment = fragment;
        this.view = view;
        this.index = index;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 1.3f, 1.0f);
        animator.setDuration(200);
        animator.addUpdateListener(v -> {
            float scaleRatio = (float) v.getAnimatedValue();
            view.setScaleX(scaleRatio);
            view.setScaleY(scaleRatio);
        });
        animator.addListener(new StarBounceListener(this));
        animator.start();
    }
}
