/*
 * Lists APK entries for a search, each with an icon, a label and a check mark, and keeps the
 * tapped entries in selectedApps. setApps swaps in a new list and empties the selection. Each tap
 * first tells the ItemClickListener, then flips that entry's membership and check image.
 */
package com.pelvorix.vbox.main.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.models.ApkData;

import java.util.ArrayList;
import java.util.List;

public class SearchAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private List<ApkData> apps;
    private ItemClickListener listener;
    /**
     * Membership uses ApkData's equals; an entry is added only when absent, so none appears twice.
     */
    private List<ApkData> selectedApps = new ArrayList<>();

    public SearchAppAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public ApkData getItem(int position) {
        return apps.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list, as before the first setApps, counts as empty.
        return apps != null ? apps.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((AppViewHolder) holder).bind(getItem(position), position);

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_search_app, parent, false);
        return new AppViewHolder(view);
    }

    public void setApps(List<ApkData> apps) {
        this.apps = apps;
        // The selected entries belong to the old list, so the selection starts over with each new
        // list.
        selectedApps.clear();
        notifyDataSetChanged();
    }

    public List<ApkData> getApps() {
        return apps;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    private class AppViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name;
        private ImageView checked;

        public AppViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_app_icon);
            name = itemView.findViewById(R.id.item_app_name);
            checked = itemView.findViewById(R.id.item_app_checked);
        }

        public void bind(ApkData apkData, int position) {
            icon.setImageDrawable(apkData.icon);
            name.setText(apkData.label);
            // The check image is taken from selectedApps on every bind, so recycled rows show the
            // right state.
            checked.setImageResource(selectedApps.contains(apkData) ? R.drawable.app_check : R.drawable.app_no_check);
            itemView.setOnClickListener(v -> {
                // The listener runs before the selection changes, so it sees the entry's previous
                // state, and it must be set before the first tap. The image is updated in place
                // with no notify call.
                listener.onItemClick(apkData, position);
                if (selectedApps.contains(apkData)){
                    checked.setImageResource(R.drawable.app_no_check);
                    selectedApps.remove(apkData);
                } else {
                    checked.setImageResource(R.drawable.app_check);
                    selectedApps.add(apkData);
                }
            });
        }
    }

    public interface ItemClickListener {
        void onItemClick(ApkData installedAppInfo, int position);
    }
}
