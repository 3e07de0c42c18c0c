/*
 * Lists running apps with the memory each one uses. Whitelisted apps show a tag, and the others
 * show a clean button that force-stops the package through LibAppPluginOps and removes the row.
 * removeUnselected sends the stored whitelist to ActivityManagerClient and then keeps only
 * whitelisted rows. The list comes from setItems and is changed in place, and getItems returns
 * that same list.
 */
package com.pelvorix.vbox.main.home.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.vbox.client.activity.ActivityManagerClient;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.AppInfoHelper;
import com.pelvorix.vbox.main.home.models.CleanAppItem;
import com.bellevo.ui.inf.LibAppPluginOps;
import com.bellevo.ui.statistics.ReportService;

import java.util.ArrayList;
import java.util.List;

public class TaskCleanAdapter extends RecyclerView.Adapter<TaskCleanAdapter.TaskCleanHolder> {
    private List<CleanAppItem> items;
    private LayoutInflater inflater;
    private Context context;
    private RecyclerView recyclerView;

    public TaskCleanAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        inflater = LayoutInflater.from(context);
    }


    /**
     * Returns false at the first item that is not whitelisted, otherwise true. An empty list also
     * gives true.
     */
    public boolean isAllSelected() {
        for (CleanAppItem item : items) {
            if (!item.inWhiteList) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull TaskCleanHolder holder, final int position) {
        if (items != null && items.size() > 0) {
            final CleanAppItem item = items.get(position);
            holder.name.setText(item.appName);
            // memorySize is in KB
            String text = context.getString(R.string.occupy_size) + " " + AppInfoHelper.formatSize(item.memorySize * 1024L, (Activity) context);
            holder.memory.setText(text);
            holder.icon.setImageDrawable(item.icon);

            // Both views are set on every bind, because a recycled row may have shown the other
            // state.
            if (item.inWhiteList) {
                holder.whiteListTag.setVisibility(View.VISIBLE);
                holder.cleanButton.setVisibility(View.GONE);
            } else {
                holder.whiteListTag.setVisibility(View.GONE);
                holder.cleanButton.setVisibility(View.VISIBLE);
            }

            holder.cleanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReportService.reportEvent("taskclean_click", item.packageName);
                    // The app is stopped before its row is removed. The row removal is inside the
                    // try below, but the stop call is not.
                    LibAppPluginOps.forceStopApp(item.packageName);

                    try {
                        if (items != null && items.size() > 0) {
                            // Looks up the position at click time, since earlier removals shift
                            // rows after they are bound.
                            int pos = recyclerView.getChildAdapterPosition(holder.itemView);
                            if (pos != RecyclerView.NO_POSITION) {
                                items.remove(pos);
                                notifyItemRemoved(pos);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public List<CleanAppItem> getItems() {
        return items;
    }

    public void setItems(List<CleanAppItem> items) {
        this.items = items;
    }


    @NonNull
    @Override
    public TaskCleanHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.task_process_item, parent, false);
        return new TaskCleanHolder(v);
    }

    /**
     * The allowed packages come from AppInfoHelper.getWhiteList, while the filter below uses each
     * item's inWhiteList flag. For example, 5 items with 2 flagged leave 2 rows.
     */
    public void removeUnselected() {
        ActivityManagerClient.getInstance().setAllowedPackages(AppInfoHelper.getWhiteList());
        List<CleanAppItem> selectedList = new ArrayList<>();
        for (CleanAppItem item : items) {
            if (item.inWhiteList) {
                selectedList.add(item);
            }
        }
        // Clears and refills the same list object, so a caller holding it from getItems sees the
        // filtered contents. notifyDataSetChanged is used because the removed rows may be
        // scattered.
        items.clear();
        items.addAll(selectedList);
        notifyDataSetChanged();
    }

    class TaskCleanHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name;
        private TextView memory;
        private TextView whiteListTag;
        private Button cleanButton;

        public TaskCleanHolder(@NonNull View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.item_app_icon);
            name = (TextView) itemView.findViewById(R.id.item_app_name);
            memory = (TextView) itemView.findViewById(R.id.item_ocupy_mem);
            cleanButton = (Button) itemView.findViewById(R.id.btn_clean_up);
            whiteListTag = (TextView) itemView.findViewById(R.id.white_list_tag);
        }

    }
}
