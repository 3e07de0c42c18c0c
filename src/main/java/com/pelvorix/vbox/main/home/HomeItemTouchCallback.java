/*
 * Drives drag-to-reorder for a RecyclerView through ItemTouchHelper, with long-press drag and
 * swipe both turned off, so a drag starts only when other code calls the helper's startDrag. Each
 * accepted move goes to the PageListener as a pair of adapter positions. Rows of view type 0 stay
 * fixed, and a row can only be dropped onto a row of the same type. View holders that implement
 * HomeListener get onDataCleared when picked up and onDataLoaded when released.
 */
package com.pelvorix.vbox.main.home;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class HomeItemTouchCallback extends ItemTouchHelper.Callback {

    /**
     * Receives each accepted move as the source and target adapter positions.
     */
    PageListener mover;

    public HomeItemTouchCallback(PageListener mover){
        this.mover = mover;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {

        int type = viewHolder.getItemViewType();
        // Items of view type 0 cannot be dragged
        if(type == 0)
            return 0;

        int dragFlags;
        // Grid and staggered grid layouts place rows in two dimensions, so they allow all four
        // drag directions; any other layout manager, such as a linear list, allows only vertical
        // drag.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager || manager instanceof StaggeredGridLayoutManager) {
            dragFlags = ItemTouchHelper.UP
                    | ItemTouchHelper.DOWN
                    | ItemTouchHelper.LEFT
                    | ItemTouchHelper.RIGHT;

        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        // Swipe flags are 0, which matches isItemViewSwipeEnabled returning false.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Returning false refuses the move, so a row never crosses into rows of another view type;
        // returning true tells ItemTouchHelper that the listener has moved the data.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        mover.onPageChanged(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any non-idle state means the row was picked up, and since swipe is off that can only be
        // a drag.
        if(actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof HomeListener){
            ((HomeListener) viewHolder).onDataCleared();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // clearView runs when the interaction ends, so this undoes the onDataCleared call made on
        // pickup.
        if(viewHolder instanceof HomeListener){
            ((HomeListener) viewHolder).onDataLoaded();
        }
        super.clearView(recyclerView, viewHolder);
    }
}
