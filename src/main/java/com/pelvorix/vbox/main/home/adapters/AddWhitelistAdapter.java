/*
 * Shows a list of app rows, each with an add button. Pressing the button adds the app's package
 * name to a whitelist, saves that list through AppInfoHelper and removes the row from the screen.
 * Both lists come from the caller through the setters and are changed in place, so the caller sees
 * every addition and removal. setItems has to run before the RecyclerView counts or binds rows,
 * and setWhitelist has to run before the first click.
 */
package com.pelvorix.vbox.main.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.AppInfoHelper;
import com.pelvorix.vbox.main.home.models.CleanAppItem;
import com.bellevo.ui.statistics.ReportService;

import java.util.List;

public class AddWhitelistAdapter extends RecyclerView.Adapter<AddWhitelistAdapter.AddWhitelistHolder> {


    /**
     * The caller's list of package names. Clicks append to this same list and then pass it to
     * saveWhiteList.
     */
    private List<String> whitelist;
    private List<CleanAppItem> items;
    private LayoutInflater inflater;
    /**
     * Used at click time to find the holder's current adapter position.
     */
    private RecyclerView recyclerView;
    private Context context;

    public AddWhitelistAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Neither setter notifies the adapter, so the caller must refresh the view after handing in
     * new lists.
     */
    public void setWhitelist(List<String> whitelist) {
        this.whitelist = whitelist;
    }

    public void setItems(List<CleanAppItem> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public AddWhitelistHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.task_process_item, parent, false);
        return new AddWhitelistHolder(v);
    }


    @Override
    public void onBindViewHolder(@NonNull AddWhitelistHolder holder, int position) {
        if (items != null && items.size() > 0) {
            final CleanAppItem item = items.get(position);
            holder.name.setText(item.appName);
            // task_process_item also carries a memory label and a whitelist tag. This screen hides
            // both on every bind, because rows are recycled.
            holder.memory.setVisibility(View.GONE);
            holder.icon.setImageDrawable(item.icon);
            holder.whiteListTag.setVisibility(View.GONE);
            holder.button.setVisibility(View.VISIBLE);
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReportService.reportEvent("add_whitelist", item.packageName);
                    // Appended only if not already present, then saved before the row is removed.
                    // The save happens even if no position is found below.
                    if (!whitelist.contains(item.packageName)) {
                        whitelist.add(item.packageName);
                        AppInfoHelper.getInstance().saveWhiteList(whitelist);
                    }
                    try {
                        if (items != null && items.size() > 0) {
                            // The position is looked up again here rather than taken from the
                            // bind. For example, after row 0 is removed, a row bound at position 3
                            // now sits at 2.
                            int pos = recyclerView.getChildAdapterPosition(holder.itemView);
                            // NO_POSITION is returned when the holder is not attached to an
                            // adapter position. In that case no row is removed, although the
                            // whitelist may already have been saved above.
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

    /**
     * An inner, non-static class, so it can read the adapter's context to load the button label.
     */
    class AddWhitelistHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name;
        private TextView memory;
        private Button button;
        private TextView whiteListTag;

        public AddWhitelistHolder(@NonNull View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.item_app_icon);
            name = (TextView) itemView.findViewById(R.id.item_app_name);
            memory = (TextView) itemView.findViewById(R.id.item_ocupy_mem);
            button = (Button) itemView.findViewById(R.id.btn_clean_up);
            // Relabels the layout's btn_clean_up button with the add text, since the layout is
            // shared with a clean-up list.
            button.setText(context.getString(R.string.btn_add));
            whiteListTag = (TextView) itemView.findViewById(R.id.white_list_tag);
        }

    }
}
