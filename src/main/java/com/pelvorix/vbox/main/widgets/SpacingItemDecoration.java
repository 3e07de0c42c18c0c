package com.pelvorix.vbox.main.widgets;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

/**
 * Space above and left of every item, in pixels, under the keys "top_decoration" and
 * "left_decoration"; a missing key gives none.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int top;
    private final int left;

    public SpacingItemDecoration(HashMap<String, Integer> spacing) {
        top = spacing.containsKey("top_decoration") ? spacing.get("top_decoration") : 0;
        left = spacing.containsKey("left_decoration") ? spacing.get("left_decoration") : 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = top;
        outRect.left = left;
    }
}
