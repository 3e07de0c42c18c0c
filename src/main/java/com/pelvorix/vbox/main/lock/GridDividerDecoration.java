/*
 * Spaces and paints grid dividers in a RecyclerView. getItemOffsets reserves side and bottom gaps
 * for each item, and onDrawOver paints colored bars over the children in those gaps. Both use
 * getSpanCount2 for the column count and isLastRowOrColumn to find the last row, which keeps a
 * bottom gap only when includeEdge is true. Span counts come from GridLayoutManager or
 * StaggeredGridLayoutManager, and any other manager gives -1.
 */
package com.pelvorix.vbox.main.lock;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class GridDividerDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;
    private int rowSpacing;
    private int columnSpacing;
    private boolean includeEdge;

    /**
     * 适用于GRID类型的分割线（支持LinearLayoutManager和StaggeredGridLayoutManager)
     *
     * @param rowStep    每行的分割线高度
     * @param columnStep 每列的分割线宽度
     * @param color      分割线颜色
     */
    public GridDividerDecoration(int rowStep, int columnStep, int color, boolean includeEdge) {
        this.rowSpacing = rowStep;
        this.columnSpacing = columnStep;
        this.includeEdge = includeEdge;
        divider = new ColorDrawable(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanCount = getSpanCount2(parent);
        int itemCount = parent.getAdapter().getItemCount();
        int childPosition = ((RecyclerView.LayoutParams) view
                .getLayoutParams()).getViewLayoutPosition();
        // A negative layout position means the view has none, so the rect is left as RecyclerView
        // passed it.
        if (childPosition < 0) {
            return;
        }
        int column = childPosition % spanCount;
        // Splits columnSpacing so each item gives up the same total width and neighbouring gaps
        // add up to columnSpacing. With span 3 and spacing 30, left/right are 0/20, 10/10 and
        // 20/0, so the gap between columns 0 and 1 is 20+10=30.
        int left = columnSpacing * column / spanCount;
        int right = columnSpacing - (column + 1) * columnSpacing
                / spanCount;
        // 判断是否处于最后一行
        int bottom;

        if (isLastRowOrColumn(parent, childPosition, spanCount,
                itemCount)) {
            bottom = includeEdge ? rowSpacing : 0;
        } else {
            bottom = rowSpacing;
        }

        outRect.set(left, 0, right, bottom);
    }

    private int getSpanCount2(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // GridLayoutManager is tested first, and -1 marks a manager with no spans.
        return layoutManager instanceof GridLayoutManager ?
                ((GridLayoutManager) layoutManager).getSpanCount() :
                layoutManager instanceof StaggeredGridLayoutManager ?
                        ((StaggeredGridLayoutManager) layoutManager).getSpanCount() : -1;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent,
                           RecyclerView.State state) {
        int childCount = parent.getChildCount();

        // First pass: a bar of height rowSpacing under each child, as wide as the child plus its
        // side margins. It is skipped on the last row unless includeEdge is true.
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
            if (includeEdge || !isLastRowOrColumn(parent, position, getSpanCount2(parent),
                    parent.getAdapter().getItemCount())) { //不需要最后一行view的bottom绘制
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view
                        .getLayoutParams();
                final int left = view.getLeft() - params.leftMargin;
                final int right = view.getRight() + params.rightMargin;
                final int top = view.getBottom() + params.bottomMargin;
                final int bottom = top + rowSpacing;
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }

        childCount = parent.getChildCount();

        // Second pass: a bar of width columnSpacing to the right of each child. It is stretched
        // down by rowSpacing so it also fills the corner where it meets the bar below. Children
        // whose adapter position plus one is a multiple of the span count are skipped.
        for (int i = 0; i < childCount; i++) {
            final View view = parent.getChildAt(i);
            if ((parent.getChildViewHolder(view).getAdapterPosition() + 1) % getSpanCount2(parent) == 0) {//不需绘制最后一列view的right
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view
                    .getLayoutParams();
            final int top = view.getTop() - params.topMargin;
            final int bottom = view.getBottom() + params.bottomMargin
                    + rowSpacing;
            final int left = view.getRight() + params.rightMargin;
            final int right = left + columnSpacing;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * 判断是否为最后一行或最后一列
     */
    private boolean isLastRowOrColumn(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so it must be tested before that branch.
        // The last row holds childCount % spanCount items, or a full span when that is 0: 7 items
        // with span 3 gives mod 1, so only position 6; 6 items gives positions 3 to 5.
        if (layoutManager instanceof GridLayoutManager) {
            int mod = childCount % spanCount;
            if (mod == 0) {
                if (pos >= childCount - spanCount) return true;
            } else {
                if (pos >= childCount - mod) return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                int mod = childCount % spanCount;
                if (mod == 0) {
                    if (pos >= childCount - spanCount) return true;
                } else {
                    if (pos >= childCount - mod) return true;
                }
            } else {
                // In a horizontal staggered grid the last span counts instead: with span 3,
                // positions 2, 5, 8 and so on.
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            // For a plain list only the final adapter item counts as last.
            if (pos >= parent.getAdapter().getItemCount() - 1) return true;
        }
        return false;
    }

}
