/*
 * Shows an editable RecyclerView list of pending app items, mixing section title rows with app
 * rows based on each item's type. App rows show an icon, a name and an add or delete badge. They
 * report taps to an OnItemClickListener, with a 500 ms debounce shared by all rows, and on long
 * press hand MODE_ID_1 rows to the ItemTouchHelper for dragging. A title row collapses when no
 * item belongs to its section. setItems supplies the list and setOnItemClickListener the listener,
 * and both are needed before rows are tapped.
 */
package com.pelvorix.vbox.main.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.models.PendingAppItem;

import java.util.ArrayList;
import java.util.List;

public class PlugEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference: setItems stores the caller's list and getItems returns that same list, so
     * changes made through either, such as reordering after a drag, show up on the adapter's next
     * bind.
     */
    private List<PendingAppItem> items = new ArrayList<>();
    OnItemClickListener listener;
    /**
     * Minimum gap in milliseconds between two accepted taps.
     */
    private static final int clickInterval = 500;
    /**
     * Static, so the debounce is shared by every row of every PlugEditAdapter in the process: an
     * accepted tap on one row blocks taps on any other row for the interval.
     */
    private static long lastClickTime;

    /**
     * View-type codes returned by getItemViewType: items whose type is 4 become title rows and
     * every other item becomes a data row.
     */
    private final int dataViewType = 1;
    private final int titleViewType = 4;
    private String tag = "PlugAppEditAdapter";
    private Context context;
    ItemTouchHelper touchHelper;

    public PlugEditAdapter(Context context, ItemTouchHelper touchHelper) {
        this.context = context;
        this.touchHelper = touchHelper;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position).getType() == 4){
            return titleViewType;
        }
        return dataViewType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        String tag = "onBindViewHolder: holder == " + holder + "position is ==" + position;
        if (holder instanceof PlugViewHolder) {
            final PendingAppItem item = items.get(position);
            PlugViewHolder plugViewHolder = (PlugViewHolder) holder;
            plugViewHolder.icon.setBackground(item.getIcon());
            plugViewHolder.name.setText(item.getName());
            // Only MODE_ID_1 items get the delete badge, and only they can be dragged; every other
            // type gets the add badge.
            if (item.getType() == AppConstants.MODE_ID_1) {
                plugViewHolder.actionIcon.setImageResource(R.drawable.image_deleteplug_icon);
            } else {
                plugViewHolder.actionIcon.setImageResource(R.drawable.image_addplug_icon);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Worked example: a tap at 10000 ms fires and records the time; a tap at 10300
                    // ms is dropped because 300 is not above 500; a tap at 10600 ms fires. The
                    // listener receives the position captured at this bind and is called without a
                    // null check.
                    long time = System.currentTimeMillis();
                    if (time - lastClickTime > clickInterval) {
                        listener.onItemClick(position);
                        lastClickTime = time;
                    }
                }
            });
            // A long press on a MODE_ID_1 row starts a drag in the ItemTouchHelper. Returning
            // false leaves the long press unconsumed.
            holder.itemView.setOnLongClickListener((v) -> {
                if (item.getType() == AppConstants.MODE_ID_1) {
                    touchHelper.startDrag(holder);
                }
                return false;
            });

        } else if (holder instanceof TitleViewHolder) {
            TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
            // Titles are matched by their displayed text, so a title item's name must equal the
            // widget_my, privacy or individuality string for isSectionPresent to find its section.
            titleViewHolder.title.setText(items.get(position).getName());
            // Example: a title equal to the privacy string stays visible only while at least one
            // item has type MODE_ID_2; otherwise the row collapses.
            if (isSectionPresent(items.get(position).getName())) {
                titleViewHolder.setTitleVisible(true);
            } else {
                titleViewHolder.setTitleVisible(false);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType returns only the title code or the data code, so one of these two
        // branches handles every position.
        if (viewType == titleViewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plug_edit_title, parent, false);
            RecyclerView.ViewHolder titleHolder = new TitleViewHolder(view);
            return titleHolder;
        } else if (viewType == dataViewType){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plug_edit_data, parent, false);
            RecyclerView.ViewHolder dataHolder = new PlugViewHolder(view);
            return dataHolder;
        }
        return super.createViewHolder(parent, viewType);
    }

    class PlugViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        ImageView actionIcon;

        public PlugViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.plug_item_icon);
            name = itemView.findViewById(R.id.plug_item_name);
            actionIcon = itemView.findViewById(R.id.plug_add_delete);
        }
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.plug_item_edit_title);
        }

        /**
         * Hiding sets GONE and also zeroes the width and height, because the layout manager still
         * measures and places GONE children; the zero size keeps the hidden title from taking
         * space. Showing restores wrap-content height and full width.
         */
        public void setTitleVisible(boolean isShow) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)itemView.getLayoutParams();
            if (isShow) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
                params.height = 0;
                params.width = 0;
            }
            // Reassigning the params requests a new layout so the size change takes effect.
            itemView.setLayoutParams(params);
        }
    }

    /**
     * Rebinds every row, which also re-evaluates the visibility of every title.
     */
    public void setItems(List<PendingAppItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<PendingAppItem> getItems() {
        return this.items;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private void updateEntry(PendingAppItem pendingAppItem, int newPosition) {



    }

    /**
     * @param title 标题
     * @return boolean
     */
    private boolean isSectionPresent(String title) {
        // Each known title maps to one item type: widget_my to MODE_ID_1, privacy to MODE_ID_2 and
        // individuality to MODE_ID_3. The method scans the whole list and returns true at the
        // first item of that type. Any other title returns false, so its row is hidden.
        if (title.equals(context.getString(R.string.widget_my))) {
            for (int i = 0; i < items.size(); i++) {
                int type = items.get(i).getType();
                if (type == AppConstants.MODE_ID_1) {
                    return true;
                }
            }
        } else if (title.equals(context.getString(R.string.privacy))) {
            for (int i = 0; i < items.size(); i++) {
                int type = items.get(i).getType();
                if (type == AppConstants.MODE_ID_2) {
                    return true;
                }
            }
        } else if (title.equals(context.getString(R.string.individuality))) {
            for (int i = 0; i < items.size(); i++) {
                int type = items.get(i).getType();
                if (type == AppConstants.MODE_ID_3) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
