/*
 * Subclasses supply the drawing, which receives the shared white paint, and the list of animators.
 * start builds that list once and reuses it on every later start. Alpha and color filter are set
 * on that paint, so they affect every later draw.
 */
package com.pelvorix.vbox.main.widgets;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * A loading indicator drawn in white within its bounds; its animators run while it is started.
 */
public abstract class BaseIndicator extends Drawable implements Animatable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<ValueAnimator> animators;

    public BaseIndicator() {
        paint.setColor(Color.WHITE);
    }

    public abstract void draw(Canvas canvas, Paint paint);

    public abstract ArrayList<ValueAnimator> createAnimators();

    @Override
    public void draw(Canvas canvas) {
        draw(canvas, paint);
    }

    public int getIndicatorWidth() {
        return getBounds().width();
    }

    public int getIndicatorHeight() {
        return getBounds().height();
    }

    public void postInvalidate() {
        // Asks the drawable's callback, usually the hosting view, to redraw.
        invalidateSelf();
    }

    public void addUpdateListener(ValueAnimator animator, ValueAnimator.AnimatorUpdateListener listener) {
        animator.addUpdateListener(listener);
    }

    @Override
    public void start() {
        if (animators == null) {
            // createAnimators must return a non-null list, because the loop below walks it.
            animators = createAnimators();
        }
        for (ValueAnimator animator : animators) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        if (animators != null) {
            for (ValueAnimator animator : animators) {
                // end, unlike cancel, moves each animator to its final value before stopping it.
                animator.end();
            }
        }
    }

    @Override
    public boolean isRunning() {
        // Only the first animator is checked, so the answer reflects that animator alone.
        return animators != null && !animators.isEmpty() && animators.get(0).isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
