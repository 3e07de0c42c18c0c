/*
 * An opaque cover bitmap, sized to the view and stamped with the watermark, is drawn over the
 * view's background, and touch moves draw strokes that clear its pixels. On each finger lift the
 * cleared share is sampled and reported. Reaching maxPercent marks the card completed, after which
 * it stops drawing the cover and ignores touches.
 */
package com.pelvorix.vbox.main.client.assistant.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A scratch card: a grey cover with a watermark in its middle over what lies behind the view. A
 * finger wipes the cover away; once the wiped share reaches the maximum percent, the rest goes and
 * the listener hears the card is done.
 */
public class ScratchView extends View {
    private static final int COVER_COLOR = Color.parseColor("#B0B0B0");

    private final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap cover;
    private Bitmap watermark;
    private int maxPercent = 100;
    private float lastX, lastY;
    private boolean completed;
    private EraseStatusListener listener;

    public ScratchView(Context context) {
        this(context, null);
    }

    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // CLEAR mode makes every pixel under the stroke fully transparent, which is what
        // wipedPercent counts as wiped.
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraser.setStyle(Paint.Style.STROKE);
        eraser.setStrokeCap(Paint.Cap.ROUND);
        eraser.setStrokeWidth(60);
    }

    public void setMaxPercent(int percent) {
        maxPercent = percent;
    }

    public void setWatermark(int resId) {
        watermark = BitmapFactory.decodeResource(getResources(), resId);
    }

    public void setEraseStatusListener(EraseStatusListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A new size builds a new cover, so earlier wiping is lost. The watermark must be set
        // before this runs to appear.
        cover = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cover);
        canvas.drawColor(COVER_COLOR);
        if (watermark != null) {
            // Centres the watermark: a 300 by 200 view with a 100 by 50 mark puts it at left 100,
            // top 75.
            int left = (w - watermark.getWidth()) / 2, top = (h - watermark.getHeight()) / 2;
            canvas.drawBitmap(watermark, null, new Rect(left, top, left + watermark.getWidth(), top + watermark.getHeight()), null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cover != null && !completed) {
            canvas.drawBitmap(cover, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (cover == null || completed) {
            return false;
        }
        // On a fresh touch the previous point moves to the touch itself, so the stroke starts
        // there instead of joining the last gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
        }
        new Canvas(cover).drawLine(lastX, lastY, event.getX(), event.getY(), eraser);
        lastX = event.getX();
        lastY = event.getY();
        // Progress is sampled and reported once per gesture, when the finger lifts.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int percent = wipedPercent();
            if (listener != null) {
                listener.onProgress(percent);
            }
            // With the default of 100, every sampled pixel must be cleared.
            if (percent >= maxPercent) {
                completed = true;
                if (listener != null) {
                    listener.onCompleted(this);
                }
            }
        }
        invalidate();
        return true;
    }

    /**
     * The share of the cover wiped away, counted on every tenth pixel of every tenth row.
     */
    private int wipedPercent() {
        int wiped = 0, all = 0;
        for (int y = 0; y < cover.getHeight(); y += 10) {
            for (int x = 0; x < cover.getWidth(); x += 10) {
                all++;
                if (Color.alpha(cover.getPixel(x, y)) == 0) {
                    wiped++;
                }
            }
        }
        // A 100 by 50 cover gives 10 by 5 = 50 samples, and 25 cleared samples give 50.
        return all == 0 ? 0 : wiped * 100 / all;
    }

    public interface EraseStatusListener {
        void onCompleted(View view);

        void onProgress(int percent);
    }
}
