/*
 * Spaces RecyclerView items and paints divider lines in the gaps between them. Every item is inset
 * by spacing on all four sides. For each visible child, a line is drawn along its bottom edge and
 * another along its right edge, each extended back by spacing so that lines from neighbouring
 * items join.
 */
package com.pelvorix.vbox.main.home.adapters.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.vbox.main.R;

public class ColorDividerDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private final Paint paint;

    private int columnCount;


    public ColorDividerDecoration(Context context, int spacingResId, int columnCount) {
        spacing = context.getResources().getDimensionPixelSize(spacingResId);
        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.color_black_alpha_3));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(spacing * 3);
        this.columnCount = columnCount;
    }

    /**
     * A list divider: lines of the given height and colour between the items of a one-column
     * list.
     */
    public ColorDividerDecoration(Context context, int orientation, int height, int color) {
        spacing = height;
        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(height);
        this.columnCount = 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The same inset on every side puts adjacent items 2 × spacing apart and leaves spacing
        // between the outer items and the list edge.
        outRect.set(spacing, spacing, spacing, spacing);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            // Example with spacing 4 and a child at left 10, top 20, right 110, bottom 60: the
            // bottom line runs from (6,60) to (110,60) and the right line from (110,16) to
            // (110,60). onDraw paints before the children, so any part of a stroke that overlaps a
            // child is covered by it.
            float top = child.getTop() - spacing;
            float bottom = child.getBottom();

            c.drawLine(child.getLeft() - spacing, bottom, child.getRight(), bottom, paint);
            c.drawLine(child.getRight(), top, child.getRight(), bottom, paint);
        }
    }
}
