/*
 * Draws a light grey circular track with a darker 90-degree arc on top, and spins the arc one full
 * turn per second between startAnim and stopAnim. onSizeChanged computes the radius and the arc
 * rectangle that onDraw needs, and the animator moves only the arc's start angle before
 * invalidating.
 */
package com.pelvorix.vbox.main.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.vpn.DensityConverter;

/**
 * 圆环加载进度条
 */
public class RingLoadingView extends View {
    private Context mContext;
    private Paint mPaint;
    private int mWidth;
    private int mHeight;
    private RectF mCircleRect;
    private float mRadius;
    private float mStarAngle;
    private float mSweepAngle;
    private ValueAnimator mAnimator;

    public RingLoadingView(Context context) {
        this(context, null);
    }

    public RingLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // The arc length stays fixed. Only its start angle changes.
        mSweepAngle = 90;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setStyle(Paint.Style.STROKE);
        // A 3dp stroke, matching the inset applied to the radius in onSizeChanged.
        mPaint.setStrokeWidth(DensityConverter.dpToPx(3));
        mPaint.setColor(mContext.getResources().getColor(R.color.color_d6d6d6));
        canvas.drawCircle(mWidth / 2, mHeight / 2, mRadius, mPaint);
        mPaint.setColor(getResources().getColor(R.color.color_919191));
        // The arc rectangle is centred on (w/2, w/2), so it lines up with the track only when the
        // view is square.
        canvas.drawArc(mCircleRect, mStarAngle, mSweepAngle, false, mPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.mWidth = w;
        this.mHeight = h;
        // Example: w = 100 with 3dp = 9 px gives a radius of 41, which keeps the stroke inside the
        // view.
        mRadius = w / 2 - DensityConverter.dpToPx(3);

        mCircleRect = new RectF(w / 2 - mRadius, w / 2 - mRadius, w / 2 + mRadius, w / 2 + mRadius);
    }

    public void startAnim() {
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(1000L);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setRepeatMode(ValueAnimator.RESTART);
        mAnimator.addUpdateListener(animation -> {
            float rotateRadio = (float) animation.getAnimatedValue();
            // A ratio of 0 puts the arc start at 270 degrees, the top of the circle. A ratio of
            // 0.25 gives (270 + 90) % 360 = 0.
            this.mStarAngle = (270 + 360 * rotateRadio) % 360;
            invalidate();
        });
        mAnimator.start();
    }

    public void stopAnim() {
        // Does nothing if startAnim was never called.
        if (mAnimator != null) {
            mAnimator.setRepeatCount(0);
            mAnimator.cancel();
            mAnimator.end();
        }
    }
}
