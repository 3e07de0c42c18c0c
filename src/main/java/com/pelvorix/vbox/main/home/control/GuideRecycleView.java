/*
 * RecyclerView subclass with no behaviour of its own; its three constructors forward to
 * RecyclerView's, so it can be created from code, layout XML or a style.
 */
package com.pelvorix.vbox.main.home.control;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class GuideRecycleView extends RecyclerView {

    public GuideRecycleView(Context context) {
        super(context);
    }

    public GuideRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
