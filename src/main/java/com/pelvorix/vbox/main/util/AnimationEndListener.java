package com.pelvorix.vbox.main.util;

import android.view.animation.Animation;

/**
 * An animation listener for code that only reacts to the end.
 */
public abstract class AnimationEndListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
