/*
 * Draws nine dots in a 3x3 grid and fades each one independently. Each of the nine infinite
 * animators writes one slot of ALPHA_LEVELS, and draw reads that slot when it paints the matching
 * dot. The animators differ only in their durations and start delays, which keeps the dots out of
 * step.
 */
package com.pelvorix.vbox.main.widgets;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

/**
 * Loading indicator drawing a 3x3 grid of dots whose alpha pulses.
 */
public class GridDotsIndicator extends BaseIndicator {

    /**
     * Holds the current alpha of each of the nine dots in row-major order (row * 3 + column).
     * Animators write it and draw reads it. Each instance holds its own copy.
     */
    private final int[] ALPHA_LEVELS = new int[]{
            0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff
    };

    /**
     * Fully opaque paint alpha, used as the start and end of each pulse.
     */
    private static final int MAX_ALPHA = 255;

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // The grid pitch is radius + 4, but each circle is drawn with radius scaleFactor. For a
        // width of 100, scaleFactor is 14, the pitch is 32, x0 is 18, and the dot centres fall at
        // 18, 50 and 82.
        float scaleFactor = (getIndicatorWidth() - 16f) / 6f;
        float radius = scaleFactor * 2;

        float x0 = (getIndicatorWidth() / 2) - (radius + 4);
        float y0 = (getIndicatorWidth() / 2) - (radius + 4);

        for (int row = 0; row < 3; ++row) {
            for (int column = 0; column < 3; ++column) {
                canvas.save();
                canvas.translate(x0 + (column * (radius + 4)), y0 + (row * (radius + 4)));
                // Row-major index: row 1, column 2 reads slot 5.
                paint.setAlpha(ALPHA_LEVELS[(row * 3) + column]);
                canvas.drawCircle(0, 0, scaleFactor, paint);
                canvas.restore();
            }
        }
    }

    @Override
    public ArrayList<ValueAnimator> createAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();

        // One duration and one start delay per dot, in the same row-major order as ALPHA_LEVELS.
        int[] durations = new int[]{
                960, 930, 1190, 1130, 1340, 940, 1200, 820, 1190
        };

        int[] delays = new int[]{
                360, 400, 680, 410, 710, -150, -120, 10, 320
        };

        for (int i = 0; i < 9; ++i) {
            // Alpha dips from 255 to 168 and back, repeating forever.
            ValueAnimator animator = ValueAnimator.ofInt(MAX_ALPHA, 168, MAX_ALPHA);
            animator.setDuration(durations[i]);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setStartDelay(delays[i]);

            // Copies the loop index into a final local so the lambda writes only its own dot's
            // slot.
            final int index = i;
            addUpdateListener(animator, updatedAnimator -> {
                int alpha = (int) updatedAnimator.getAnimatedValue();
                ALPHA_LEVELS[index] = alpha;
                postInvalidate();
            });
            animators.add(animator);
        }

        return animators;
    }
}
