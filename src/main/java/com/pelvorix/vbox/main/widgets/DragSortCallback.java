package com.pelvorix.vbox.main.widgets;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.vbox.main.home.adapters.HomeAppAdapter;
import com.pelvorix.vbox.main.home.advert.AppIndexManager;
import com.pelvorix.vbox.main.home.models.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Drag-to-reorder for one page of the home grid. A tile moves only over the tiles that can move;
 * on drop the page's new order is written into the whole list, and every tile's position is saved
 * in AppIndexManager, which the next load sorts by.
 */
public class DragSortCallback extends ItemTouchHelper.Callback {

    private final HomeAppAdapter adapter;
    private List<AppInfo> items = new ArrayList<>();

    public DragSortCallback(HomeAppAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * The home screen's full list, of which the adapter shows one page.
     */
    public void setItems(List<AppInfo> items) {
        this.items = items;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        List<AppInfo> page = adapter.getItems();
        if (!page.get(to).canMove()) {
            return false;
        }
        Collections.swap(page, from, to);
        adapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // The page's tiles take the slots they held in the whole list, in their new order.
        List<AppInfo> moved = new ArrayList<>();
        List<Integer> slots = new ArrayList<>();
        for (AppInfo item : adapter.getItems()) {
            int slot = items.indexOf(item);
            if (slot >= 0) {
                moved.add(item);
                slots.add(slot);
            }
        }
        Collections.sort(slots);
        for (int i = 0; i < slots.size(); i++) {
            items.set(slots.get(i), moved.get(i));
        }
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSortIndex(i);
            AppIndexManager.getInstance().saveIndex(items.get(i).getPackageName(), i);
        }
    }
}
