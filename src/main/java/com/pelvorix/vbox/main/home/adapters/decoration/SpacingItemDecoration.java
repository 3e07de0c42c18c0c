/*
 * Adds vertical list spacing: every item gets spacing below it, and only the first item also gets
 * it above, so items are one gap apart and both ends of the list have a gap.
 */
package com.pelvorix.vbox.main.home.adapters.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = spacing;
        if ((parent.getChildPosition(view)) == 0) {
            outRect.top = spacing;
        }
    }
}
