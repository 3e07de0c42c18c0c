/*
 * Draws three dots in a row and pulses each dot's scale. The three infinite animators each write
 * one entry of scales, and draw applies that entry as a canvas scale around the dot's centre.
 * Staggered start delays make the pulse travel from left to right.
 */
package com.pelvorix.vbox.main.widgets;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

/**
 * Loading indicator drawing three dots in a row whose scale pulses.
 */
public class ScaleDotsIndicator extends BaseIndicator {

    /**
     * One scale factor per dot, from left to right, written by the animators and read by draw.
     */
    private float[] scales = new float[]{
            1.0f, 1.0f, 1.0f
    };

    public static final float DEFAULT_SCALE = 1.0f;

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // Example: 100x50 gives a radius of (50 - 8) / 6 = 7, x0 = 50 - 18 = 32, and centres at
        // 32, 50 and 68.
        float scaleFactor = (Math.min(getIndicatorWidth(), getIndicatorHeight()) - 8f) / 6f;
        float radius = scaleFactor;

        float x0 = (getIndicatorWidth() / 2) - (radius * 2 + 4);
        float y = getIndicatorHeight() / 2;

        for (int i = 0; i < 3; ++i) {
            canvas.save();
            canvas.translate(x0 + (i * ((radius * 2) + 4)), y);
            // The canvas is scaled after translating, so each dot shrinks about its own centre.
            canvas.scale(scales[i], scales[i]);
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
    }

    @Override
    public ArrayList<ValueAnimator> createAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();

        // Each dot starts 120 ms after the one before it.
        int[] delays = new int[]{
                120, 240, 360
        };

        for (int i = 0; i < 3; ++i) {
            // Shrinks to 30% and back over 750 ms, repeating forever.
            ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.3f, 1.0f);
            animator.setDuration(750);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setStartDelay(delays[i]);

            final int index = i;
            addUpdateListener(animator, updatedAnimator -> {
                float scale = (float) updatedAnimator.getAnimatedValue();
                scales[index] = scale;
                postInvalidate();
            });

            animators.add(animator);
        }

        return animators;
    }
}
