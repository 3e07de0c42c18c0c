/*
 * Draws count dots centred in a row, each as tall as the view and one radius apart. BannerView
 * sets count and the selected index, and each setter redraws.
 */
package com.pelvorix.vbox.main.widgets.banner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of round dots, one per banner page; the current page's dot is filled white.
 */
public class PointRoundIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int selectedIndex;

    public PointRoundIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        // The row is count dots of 2r plus count-1 gaps of r, so (3·count - 1)·r wide. Example:
        // height 20 gives r 10, and 3 dots need 80; in a 200-wide view the centres fall at 70, 100
        // and 130.
        float start = (getWidth() - (count * 3 - 1) * radius) / 2f + radius;
        for (int i = 0; i < count; i++) {
            // Dots that are not selected are half-transparent white.
            paint.setColor(i == selectedIndex ? Color.WHITE : 0x80FFFFFF);
            canvas.drawCircle(start + i * 3 * radius, radius, radius, paint);
        }
    }
}
