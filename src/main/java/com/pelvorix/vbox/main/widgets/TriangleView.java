/*
 * Draws a filled triangle that points up, down, right or left inside a box of its own fixed size.
 * The size, colour and direction come from the TriangleView style attributes in the AttributeSet
 * constructor, or from defaults in the other constructor. onMeasure always reports exactly that
 * width and height, whatever the parent allows.
 */
package com.pelvorix.vbox.main.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.pelvorix.vbox.main.R;

public class TriangleView extends View {
    /**
     * Values matched against the direction attribute read in the constructor.
     */
    private final int TOP = 0;
    private final int BOTTOM = 1;
    private final int RIGHT = 2;
    private final int LEFT = 3;
    private Paint mPaint;
    private int color;
    private int width;
    private int height;
    private int direction;

    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        // The default colour has alpha 0, so a triangle without a colour attribute is invisible.
        color = 0x00FFFFFF;
        width = 2;
        height = 1;
        direction = TOP;
        // Attributes are read by index: colour 0, direction 1, height 2 and width 3. These indices
        // must match the attribute order declared in R.styleable.TriangleView.
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TriangleView, 0, 0);
        color = a.getColor(0, color);
        width = (int) a.getDimension(3, width);
        height = (int) a.getDimension(2, height);
        direction = a.getInt(1, TOP);
        a.recycle();
    }

    /**
     * defStyle is not used. This constructor applies only the 2x1 transparent defaults.
     */
    public TriangleView(Context context, int defStyle) {
        super(context);
        mPaint = new Paint();
        color = 0x00FFFFFF;
        width = 2;
        height = 1;
        direction = TOP;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(color);
        mPaint.setAntiAlias(true);    //抗锯齿
        mPaint.setStyle(Paint.Style.FILL);  //形心填充
        Path path = new Path();
        // For a direction outside 0..3 the path stays empty, so nothing is drawn.
        switch (direction) {
            case TOP:
                // TOP: the base runs along the bottom edge and the apex sits at the top centre.
                path.moveTo(0, height);  //底在左侧
                path.lineTo(width, height); //底在右侧
                path.lineTo(width / 2, 0);  //尖在上
                break;
            case BOTTOM:
                path.moveTo(0, 0);
                path.lineTo(width / 2, height);
                path.lineTo(width, 0);
                break;
            case RIGHT:
                path.moveTo(0, 0);
                path.lineTo(0, height);
                path.lineTo(width, height / 2);
                break;
            case LEFT:
                // LEFT: the apex sits at the left middle and the base runs along the right edge.
                path.moveTo(0, height / 2);
                path.lineTo(width, height);
                path.lineTo(width, 0);
                break;
        }
        path.close();
        canvas.drawPath(path, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Overrides whatever super.onMeasure computed, so the measure specs from the parent have
        // no effect on the size.
        setMeasuredDimension(width, height);
    }

}
