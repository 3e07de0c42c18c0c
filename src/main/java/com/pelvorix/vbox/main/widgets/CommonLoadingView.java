/*
 * Draws a loading indicator: a dark rounded rectangle filling the view, a faint ring and a white
 * 90-degree arc that rotates by redrawing itself frame after frame. startAnim clears the stop flag
 * and requests the first draw. Each onDraw then requests the next one until stopAnim sets the
 * flag, and the following draw returns early, leaving the view blank. The rectangles used in
 * drawing are built in onSizeChanged, so the view must be laid out before it can draw.
 */
package com.pelvorix.vbox.main.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.vpn.DensityConverter;

public class CommonLoadingView extends View {

    /**
     * Starts as true, so nothing is drawn until startAnim is called.
     */
    private boolean stop = true;
    private Context           mContext;
    private Paint             mPaint;
    private RectF             mBgRect;
    private RectF             mCircleRect;
    private int               mWidth;
    private int               mHeight;
    private float             mStarAngle;
    private float             mSweepAngle;
    private float             mRoundRadius;
    private float             mRadius;
    private float             mAnimatorPosition;

    public CommonLoadingView(Context context) {
        this(context, null);
    }

    public CommonLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mSweepAngle = 90;
        mRoundRadius = DensityConverter.dpToPx(10f);
        mRadius = DensityConverter.dpToPx(13f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (stop) {
            return;
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mContext.getResources().getColor(R.color.color_black_alpha_60));
        canvas.drawRoundRect(mBgRect, mRoundRadius, mRoundRadius, mPaint);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(DensityConverter.dpToPx(3f));
        mPaint.setColor(mContext.getResources().getColor(R.color.color_black_alpha_10));
        canvas.drawCircle(mWidth / 2, mHeight / 2, mRadius, mPaint);
        mPaint.setColor(getResources().getColor(R.color.color_white));
        canvas.drawArc(mCircleRect, mStarAngle, mSweepAngle, false, mPaint);
        // Advance the arc's start angle for the next frame.
        mStarAngle = (mAnimatorPosition + 270) % 360;
        // Each frame advances the position by 10 degrees. Position 0 gives a start angle of 270,
        // the top of the circle, and position 10 gives 280, so a full turn takes 36 frames.
        mAnimatorPosition += 10;

        // Requesting a draw from inside onDraw keeps the animation running without a separate
        // animator.
        invalidate();
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        mBgRect = new RectF(0, 0, mWidth, mHeight);
        // A square with sides of 2 * mRadius, centred in the view, so the arc lies on the same
        // circle as the ring.
        mCircleRect = new RectF(mWidth / 2 - mRadius, mHeight / 2 - mRadius, mWidth / 2 + mRadius, mHeight / 2 + mRadius);
    }

    public void startAnim() {
        // Only a stopped view is restarted. A running one keeps its current loop.
        if (stop) {
            stop = false;
            invalidate();
        }
    }

    public void stopAnim() {
        // Nothing is invalidated here; the already pending draw sees the flag, returns early and
        // clears the indicator.
        stop = true;
    }
}
