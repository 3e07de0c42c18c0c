/*
 * Shows the whitelisted apps, each with a remove button. setItems builds a separate list of
 * package names from the rows. Each removal deletes the row and its package name and then saves
 * the name list through AppInfoHelper. The saved list therefore holds the packages given to
 * setItems minus those removed since.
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

import java.util.ArrayList;
import java.util.List;

public class WhiteListAdapter extends RecyclerView.Adapter<WhiteListAdapter.WhiteListHolder> {


    private List<CleanAppItem> items;
    /**
     * Built fresh by setItems, so it is never the caller's list.
     */
    private List<String> whitelist;
    private LayoutInflater inflater;
    private Context context;
    private RecyclerView recyclerView;

    public WhiteListAdapter(Context context, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * items must not be null. setItems does not notify the adapter, so the caller must refresh the
     * view.
     */
    public void setItems(List<CleanAppItem> items) {
        this.items = items;
        this.whitelist = new ArrayList<>();
        for (CleanAppItem item : items) {
            whitelist.add(item.packageName);
        }
    }

    @NonNull
    @Override
    public WhiteListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.white_list_item, parent, false);
        return new WhiteListHolder(v);
    }


    @Override
    public void onBindViewHolder(@NonNull WhiteListHolder holder, int position) {
        if (items != null && items.size() > 0) {
            final CleanAppItem item = items.get(position);
            holder.name.setText(item.appName);
            // white_list_item has a memory label that this list hides on every bind.
            holder.memory.setVisibility(View.GONE);
            holder.icon.setImageDrawable(item.icon);
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (items != null && items.size() > 0) {
                            // Looks up the current position at click time. If it is NO_POSITION,
                            // nothing is removed or saved.
                            int pos = recyclerView.getChildAdapterPosition(holder.itemView);
                            if (pos != RecyclerView.NO_POSITION) {
                                items.remove(pos);
                                notifyItemRemoved(pos);
                                // List.remove(Object) removes only the first equal string, so a
                                // duplicated package name keeps its other copies.
                                whitelist.remove(item.packageName);
                                // Saved only after a row was actually removed, so a click that
                                // finds no position leaves the stored whitelist unchanged.
                                AppInfoHelper.getInstance().saveWhiteList(whitelist);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    class WhiteListHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name;
        private TextView memory;
        private Button removeButton;

        public WhiteListHolder(@NonNull View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.white_item_app_icon);
            name = (TextView) itemView.findViewById(R.id.white_item_app_name);
            memory = (TextView) itemView.findViewById(R.id.white_item_ocupy_mem);
            removeButton = (Button) itemView.findViewById(R.id.btn_remove_white);
        }
    }
}
