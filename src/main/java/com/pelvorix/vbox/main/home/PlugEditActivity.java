/*
 * Builds the editing screen for the home page's plugin sections and saves the user's new "my"
 * section order. The list is built in `loadItems` as three blocks, each led by a type-4 header
 * row: "my" items, then privacy items, then sticker and color items. Items are then rearranged in
 * two ways. A tap moves an item into or out of the "my" block, changing its type along the way. A
 * drag reorders items, but only onto slots already holding "my" items. `initViews` must run before
 * `loadItems`, because loading reads the RecyclerView and adapter it creates. Pressing done
 * collects the "my" items in screen order, hands them to `HomeMyPlugManager`, broadcasts
 * `PLUG_UPDATE_ACTION` and closes; back closes without saving.
 */
package com.pelvorix.vbox.main.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.home.advert.HomeMyPlugManager;
import com.pelvorix.vbox.main.home.adapters.PlugEditAdapter;
import com.pelvorix.vbox.main.home.models.PendingAppItem;
import com.pelvorix.vbox.main.util.StatusBarHelper;
import com.bellevo.ui.statistics.ReportService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlugEditActivity extends EsActivity implements View.OnClickListener {

    private PlugEditAdapter adapter;

    private RecyclerView recyclerView;

    private RelativeLayout backButton, doneButton;


    /**
     * Returns the index of the last item whose type is MODE_ID_1, or -1 if there is none; the loop
     * does not stop at the first match. For types [4, M1, M1, 4, ...] it returns 2.
     */
    private int indexOfMyWidget(List<PendingAppItem> list) {
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getType() == AppConstants.MODE_ID_1) {
                index = i;
            }
        }

        return index;
    }


    /**
     * Headers and section contents are added in a fixed order, so the first "my" header is always
     * at index 0. The tap handler's fallback insert position of 1 relies on this.
     */
    private void loadItems() {
        final ArrayList<PendingAppItem> items = new ArrayList<>();
        addHeader(items, getString(R.string.widget_my));
        List<PendingAppItem> mySortedItems = HomeMyPlugManager.getInstance().getSortedItems();
        items.addAll(mySortedItems);

        List<PendingAppItem> privacys = HomeMyPlugManager.getInstance().getPendingItems();
        addHeader(items, getString(R.string.privacy));
        items.addAll(privacys);
        List<PendingAppItem> stickerAndColorItems = HomeMyPlugManager.getInstance().getStickerAndColorItems();
        addHeader(items, getString(R.string.individuality));
        items.addAll(stickerAndColorItems);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4, RecyclerView.VERTICAL, false);

        // Header rows (type 4) fill all 4 columns, so each section starts on its own row; every
        // other item takes one cell.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (items.get(position).type == 4) {
                    return 4;
                }
                return 1;
            }

        });

        recyclerView.setLayoutManager(gridLayoutManager);

        adapter.setItems(items);
    }

    private void initViews() {
        backButton = (RelativeLayout) findViewById(R.id.plug_edit_back);
        backButton.setOnClickListener(this);
        doneButton = (RelativeLayout) findViewById(R.id.plug_edit_done);
        doneButton.setOnClickListener(this);

        recyclerView = findViewById(R.id.plug_edit_recycleview);

        // Swipe flags are 0, so onSwiped is never reached; only dragging does anything.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {


            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                EsLog.e("hsjkkk", "getMovementFlags()");
                // In a grid, drags may go in all four directions; in a linear list, only up and
                // down.
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                    int swipeFlags = 0;
                    return makeMovementFlags(dragFlags, swipeFlags);
                } else {
                    int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                    int swipeFlags = 0;
                    return makeMovementFlags(dragFlags, swipeFlags);
                }
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();

                EsLog.e("hsjkkk", "onMove() fromPosition is ==" + fromPosition + " toPosition == " + toPosition);

                if (((PendingAppItem) (adapter.getItems().get(toPosition))).getType() != AppConstants.MODE_ID_1) {
                    return false;
                }

                Collections.swap(adapter.getItems(), fromPosition, toPosition);
                adapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
                EsLog.e("hsjkkk", "拖拽完成" + " 方向" + i);
            }

            // Long-press dragging is off, so a drag starts only through an explicit startDrag call
            // on this helper.
            @Override
            public boolean isLongPressDragEnabled() {
                EsLog.e("hsjkkk", "isLongPressDragEnabled()");
                return false;
            }

            // Non-idle states (dragging) tint the held row light gray; clearView resets it when
            // the gesture ends.
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                EsLog.e("hsjkkk", "onSelectedChanged()");
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
                }

            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                EsLog.e("hsjkkk", "clearView()");
                // A color of 0 is fully transparent, which removes the tint set in
                // onSelectedChanged.
                viewHolder.itemView.setBackgroundColor(0);

            }
        });

        itemTouchHelper.attachToRecyclerView(recyclerView);

        // The adapter receives the helper so it can start drags itself.
        adapter = new PlugEditAdapter(this, itemTouchHelper);

        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(position -> {
            List<PendingAppItem> allItems = adapter.getItems();
            if (allItems.size() > 0) {
                PendingAppItem pendingAppItem = allItems.get(position);
                int toPosition = -1;
                // A "my" item goes back to its home section. Its type is restored from the
                // manager, and it is placed just below that section's header. If the header is
                // above the item, removing the item does not shift the header, so the insert goes
                // at header+1 (header at 4, item at 9: insert at 5). If the header is below,
                // removing the item shifts the header up by one, so inserting at the header's old
                // index lands right below it (item at 2, header at 6: header becomes 5, insert at
                // 6).
                if (pendingAppItem.getType() == AppConstants.MODE_ID_1) {
                    String packageName = pendingAppItem.getPackageName();
                    int itemType = HomeMyPlugManager.getInstance().getItemType(packageName);
                    pendingAppItem.type = itemType;
                    toPosition = findHeaderPosition(allItems, pendingAppItem);
                    if (toPosition != -1 && toPosition < position) {
                        toPosition += 1;
                    }
                } else {
                    // An item from another section is appended after the last "my" item, or placed
                    // at 1 (right after the first header) when "my" is empty. Its type then
                    // becomes MODE_ID_1.
                    toPosition = findInsertPosition(allItems, pendingAppItem);
                    pendingAppItem.type = AppConstants.MODE_ID_1;
                }


                if (toPosition != -1) {
                    // Removal and insertion happen in the adapter's own list. The full-range
                    // change notice rebinds every row, because the item's type, and so how it
                    // renders, has changed as well as its position.
                    allItems.remove(pendingAppItem);
                    allItems.add(toPosition, pendingAppItem);
                    adapter.notifyItemMoved(position, toPosition);
                    adapter.notifyItemRangeChanged(0, allItems.size());
                }


            }
        });
    }

    /**
     * Only items currently typed MODE_ID_1 are saved, in on-screen order. Items moved out of "my"
     * by a tap are therefore dropped from it. With no adapter or an empty list, nothing is saved,
     * but the broadcast and finish still happen.
     */
    private void saveEdits() {
        List<PendingAppItem> newMyOrderList = new ArrayList<>();
        if (adapter != null) {
            List<PendingAppItem> allItems = adapter.getItems();
            if (allItems.size() > 0) {
                for (int i = 0; i < allItems.size(); i++) {
                    PendingAppItem pendingAppItem = allItems.get(i);
                    if (pendingAppItem.getType() == AppConstants.MODE_ID_1) {
                        newMyOrderList.add(pendingAppItem);
                    }

                }

                HomeMyPlugManager.getInstance().saveOrder(newMyOrderList);
            }

        }

        Intent intent = new Intent();
        intent.setAction(AppConstants.PLUG_UPDATE_ACTION);
        sendBroadcast(intent);


        finish();
    }

    @Override
    public void onClick(View v) {
        // Back discards all changes because it skips saveEdits; done saves and then reports the
        // click event.
        switch (v.getId()) {
            case R.id.plug_edit_back:
                finish();
                break;
            case R.id.plug_edit_done:
                saveEdits();
                ReportService.reportEvent("store_page_edit_finish_click");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plug_edit);
        StatusBarHelper.applyStatusBar(this, false, R.drawable.shape_gradient_title);
        initViews();
        loadItems();
        ReportService.reportEvent("store_page_edit_show");
    }


    /**
     * The appItem argument is not used; the position depends only on where the "my" items end.
     */
    private int findInsertPosition(List<PendingAppItem> allItems, PendingAppItem appItem) {
        int positon = 1;
        int activeItemPos = indexOfMyWidget(allItems);
        if (activeItemPos == -1) {
            return positon;
        }
        return activeItemPos + 1;
    }


    /**
     * Type 4 marks a header row; the span lookup and findHeaderPosition both rely on this. The
     * header's name field holds the section title used for matching.
     */
    private void addHeader(List<PendingAppItem> items, String headerName) {

        PendingAppItem pendingAppItem = new PendingAppItem();
        pendingAppItem.type = 4;
        pendingAppItem.name = headerName;
        items.add(pendingAppItem);
    }

    /**
     * Maps the item's original type to a section title and returns the index of the first row
     * whose name equals that title. It returns -1 for any other type, since the title stays empty
     * and the isEmpty check skips every row.
     */
    private int findHeaderPosition(List<PendingAppItem> allItems, PendingAppItem pendingAppItem) {
        String packageName = pendingAppItem.getPackageName();
        int itemType = HomeMyPlugManager.getInstance().getItemType(packageName);

        String headerName = "";
        if (itemType == AppConstants.MODE_ID_1) {
            headerName = getString(R.string.widget_my);
        } else if (itemType == AppConstants.MODE_ID_2) {
            headerName = getString(R.string.privacy);
        } else if (itemType == AppConstants.MODE_ID_3) {
            headerName = getString(R.string.individuality);
        }


        for (int i = 0; i < allItems.size(); i++) {
            if (!TextUtils.isEmpty(headerName) && headerName.equals(allItems.get(i).getName())) {
                return i;
            }
        }
        return -1;
    }


}
