package com.pelvorix.vbox.main.rate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class StarBounceListener extends AnimatorListenerAdapter {
    final StarAnimationListener listener;

    StarBounceListener(StarAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Cleared at the end of every star's bounce, not only the last star's.
        listener.fragment.hasRated = false;
        super.onAnimationEnd(animation);
        StarAnimationListener outer = listener;
        if (outer.index != outer.fragment.starViews.size() - 1) {
            return;
        }

    }
}
