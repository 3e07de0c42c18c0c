/*
 * Shifts the animated view sideways along a sine wave, at most 10 pixels either way, with no
 * vertical movement.
 */
package com.pelvorix.vbox.main.theme;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ShakeAnimation extends Animation {
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The angle is in radians, so as interpolatedTime goes from 0 to 1 it reaches 50, about
        // 7.96 full swings. At the end sin(50) is about -0.26, leaving the view about 2.6 pixels
        // left of its start. setTranslate replaces any earlier matrix content.
        t.getMatrix().setTranslate((float)
                Math.sin(50 * interpolatedTime) * 10, 0);
        super.applyTransformation(interpolatedTime, t);
    }
}
