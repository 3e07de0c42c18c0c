/*
 * Shows a paged mixed list of header rows and app rows and keeps a set of checked apps keyed by
 * package name. Each check change and each row bind is sent as an event to ReportService. The row
 * type comes from each item's getViewType: type 1 inflates a description row and any other type
 * inflates an app row. Tapping an app row only flips its check icon and calls the selection
 * listener's onAppChecked. The checked map changes only through toggleSelection and
 * toggleSelectionSilently, which also call onCountChanged with the new total. Binding the last row
 * calls the load-more listener, and each page is appended through addItems.
 */
package com.pelvorix.vbox.main.home.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.models.ApkData;
import com.pelvorix.vbox.main.home.models.HomeItem;
import com.pelvorix.vbox.main.home.models.TextItem;
import com.pelvorix.vbox.main.vpn.DensityConverter;
import com.bellevo.ui.statistics.ReportService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty and only grows through addItems and addItem. getItems returns this same list,
     * not a copy.
     */
    private List<HomeItem> items = new ArrayList<>();
    private LayoutInflater inflater;
    private LoadMoreListener loadMoreListener;
    private AppListSelectionListener selectionListener;
    /**
     * A LinkedHashMap, so getCheckedApps yields apps in the order they were checked. Items with
     * the same package name share one entry.
     */
    private Map<String, HomeItem> checkedApps;

    public AppListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        checkedApps = new LinkedHashMap<>();
    }

    public List<HomeItem> getItems() {
        return items;
    }

    /**
     * Adds the package if it is absent, or removes it if present. It then refreshes every row
     * whose item equals this one, reports the new count to the listener and logs the new state.
     */
    public void toggleSelection(HomeItem item) {
        if (!(item instanceof ApkData))
            return;
        ApkData apkData = (ApkData) item;
        if (checkedApps.containsKey(apkData.packageName)) {
            checkedApps.remove(apkData.packageName);
        } else {
            checkedApps.put(apkData.packageName, item);
        }


        int count = this.getItemCount();
        // Checks every index and compares with equals, so more than one row can be refreshed.
        for (int i = 0; i <= count - 1; i++) {
            HomeItem viewItem = getItem(i);
            if (item.equals(viewItem)) {
                notifyItemChanged(i);
            }
        }

        if (selectionListener != null) {
            selectionListener.onCountChanged(getCheckedCount());
        }

        reportCheckState(apkData);
    }

    public Map<String, HomeItem> getCheckedApps() {
        return checkedApps;
    }

    public void clearSelectionListener() {
        this.selectionListener = null;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to size minus 1.
     */
    public HomeItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DescriptionHolder) {
            DescriptionHolder viewHolder = (DescriptionHolder) holder;
            viewHolder.bind(getItem(position), position);
        } else if (holder instanceof AppItemHolder) {
            AppItemHolder viewHolder = (AppItemHolder) holder;
            viewHolder.bind(getItem(position), position);
        }

        // Runs on every bind, including rebinds caused by notifyItemChanged.
        reportBind(position);

        // Binding the last item asks for the next page
        if (position + 1 >= getItemCount()) {
            // With 20 items, binding position 19 gives 20 >= 20, so onLoadMore is called. It is
            // called again each time that last row is rebound.
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 must belong only to TextItem rows, because DescriptionHolder casts its item to
        // TextItem.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_list_des, parent, false);
            return new DescriptionHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_app_list, parent, false);
            return new AppItemHolder(view);
        }
    }


    public void setLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }


    /**
     * indexOf uses equals, so the first equal item is removed. Its index is taken before the
     * removal so that the notification names the right row.
     */
    public void removeItem(HomeItem item) {
        if (items == null || item == null || items.indexOf(item) == -1)
            return;
        int position = items.indexOf(item);
        items.remove(item);
        notifyItemRemoved(position);
    }

    /**
     * Performs the same toggle as toggleSelection but does not call notifyItemChanged. Visible
     * check icons therefore stay as they are until the rows are rebound.
     */
    public void toggleSelectionSilently(HomeItem item) {
        if (!(item instanceof ApkData)) {
            return;
        }
        ApkData apkData = (ApkData) item;
        if (checkedApps.containsKey(apkData.packageName)) {
            checkedApps.remove(apkData.packageName);
        } else {
            checkedApps.put(apkData.packageName, item);
        }
        if (selectionListener != null) {
            selectionListener.onCountChanged(getCheckedCount());
        }
        reportCheckState(apkData);
    }

    /**
     * A null list becomes an empty list and goes on to notify an insert of zero rows. An empty
     * list returns early.
     */
    public void addItems(List<HomeItem> list) {
        if (list == null) {
            list = new ArrayList<>();
        } else if (list.size() == 0) {
            //已经是最后一页了，不再更新列表
            return;
        }
        // For example, 20 existing items plus 10 new ones notifies an insert at positions 20
        // through 29.
        int start = items.size();
        items.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    /**
     * Does not notify the adapter or the selection listener. Check icons and the shown count
     * change only when rows are rebound or the listener is called elsewhere.
     */
    public void clearChecked() {
        if (checkedApps != null) {
            checkedApps.clear();
        }
    }

    /**
     * Sends the bound position and the current list size. Any exception is caught, so a reporting
     * failure does not interrupt binding.
     */
    private void reportBind(int position) {
        try {
            JSONObject json = new JSONObject();
            json.put("bind_position", position);
            json.put("bind_current_total", items != null ? items.size() : 0);
            ReportService.reportEvent("addapp_dialog_item_bind", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after the toggle, so "checked" means the app was just added to checkedApps.
     */
    private void reportCheckState(ApkData data) {
        if (data == null) {
            return;
        }
        boolean checked = checkedApps.containsKey(data.packageName);
        String s = checked ? "checked" : "not_checked";
        try {
            JSONObject json = new JSONObject();
            json.put("check_state", s);
            json.put("pkg_name", data.packageName);
            ReportService.reportEvent("app_check_state", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getCheckedCount() {
        return checkedApps.size();
    }

    public void setSelectionListener(AppListSelectionListener checked) {
        this.selectionListener = checked;
    }


    /**
     * Ignores null items and items already present by equals. The new item goes at the end, so its
     * position is the new count minus 1.
     */
    public void addItem(HomeItem item) {
        if (items == null || item == null || items.indexOf(item) >= 0)
            return;
        items.add(item);
        notifyItemInserted(this.getItemCount() - 1);
    }

    /**
     * Leaves checkedApps untouched, so checked packages survive a clear.
     */
    public void clearItems() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * data must not be null, because its packageName is read directly.
     */
    public boolean isChecked(ApkData data) {
        return checkedApps.containsKey(data.packageName);
    }

    private class DescriptionHolder extends BaseItemHolder {

        private TextView description;
        private View divider;

        private long lastClickTime;

        public DescriptionHolder(View itemView) {
            super(itemView);
            description = itemView.findViewById(R.id.item_list_des);
            divider = itemView.findViewById(R.id.item_list_des_split);
        }

        @Override
        public void bind(HomeItem item, int position) {
            // Safe only while view type 1 is reserved for TextItem.
            TextItem tempItem = (TextItem) item;
            description.setText(tempItem.title);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) (description.getLayoutParams());

            // The first row gets no divider and no top margin. Every later header shows the
            // divider with a 5 dp top margin, converted to pixels by DensityConverter.
            if (position == 0) {
                divider.setVisibility(View.GONE);
                params.topMargin = 0;
                description.setLayoutParams(params);
            } else {
                divider.setVisibility(View.VISIBLE);
                params.topMargin = DensityConverter.dpToPx(5.0F);
                description.setLayoutParams(params);
            }


            // Each header bind sends the current checked count to the listener again.
            if (selectionListener != null) {
                selectionListener.onCountChanged(getCheckedCount());
            }
        }


        // Rejects clicks that come within 400 ms of the previous one
        private boolean isClickAllowed() {
            long now = System.currentTimeMillis();

            if (now - lastClickTime < 400) {
                return false;
            }
            lastClickTime = now;
            return true;
        }

    }

    private class AppItemHolder extends BaseItemHolder {

        private ImageView icon;
        private TextView name;
        private ImageView checkedIcon;

        public AppItemHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_app_icon);
            name = itemView.findViewById(R.id.item_app_name);
            checkedIcon = itemView.findViewById(R.id.item_app_checked);
        }

        @Override
        public void bind(HomeItem item, int position) {
            ApkData apk = (ApkData) item;
            // The icon is loaded through PackageManager on every bind and is not stored on the
            // item.
            PackageManager pm = inflater.getContext().getPackageManager();
            Drawable appIcon = apk.packageInfo.applicationInfo.loadIcon(pm);
            icon.setImageDrawable(appIcon);
            name.setText(apk.label);

            if (isChecked(apk)) {
                checkedIcon.setImageResource(R.drawable.app_check);
            } else {
                checkedIcon.setImageResource(R.drawable.app_no_check);
            }

            // The icon is flipped from the state before the listener runs. checkedApps only
            // changes if the listener then toggles the selection.
            itemView.setOnClickListener(v -> {
                if (isChecked(apk)) {
                    checkedIcon.setImageResource(R.drawable.app_no_check);
                } else {
                    checkedIcon.setImageResource(R.drawable.app_check);
                }

                if (selectionListener != null) {
                    selectionListener.onAppChecked(apk, position);
                }
            });
        }
    }

    private abstract class BaseItemHolder extends RecyclerView.ViewHolder {
        public BaseItemHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(HomeItem item, int position);
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    /**
     * onAppChecked receives the position captured when the row was bound. onCountChanged receives
     * the size of checkedApps.
     */
    public interface AppListSelectionListener {
        void onAppChecked(HomeItem item, int pos);

        void onCountChanged(int count);
    }
}
