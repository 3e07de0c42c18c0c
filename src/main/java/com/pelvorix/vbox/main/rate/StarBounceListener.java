/*
 * Handles the end of each star's 1.0–1.3–1.0 bounce, reading the star index and fragment held by
 * its StarAnimationListener. With five stars, indexes 0 to 3 return early and index 4 resets
 * hasRated to false.
 */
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
        // Cleared only at the end of the last star's bounce.
        super.onAnimationEnd(animation);
        StarAnimationListener outer = listener;
        if (outer.index != outer.fragment.starViews.size() - 1) {
            return;
        }
        outer.fragment.hasRated = false;

    }
}
