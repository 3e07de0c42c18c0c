/*
 * RecyclerView adapter that shows one row per AppInfo with its name and icon. With mode 0 the
 * check image is hidden; any other mode shows the selected or unselected image from each item's
 * checked flag, and setMode redraws all rows. A row tap passes the current position and the whole
 * backing list to OnItemSelectListener.
 */
package com.pelvorix.vbox.main.lock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.vbox.main.R;

import java.util.ArrayList;
import java.util.List;

public class SelectableAppAdapter extends RecyclerView.Adapter<SelectableAppAdapter.AppItemViewHolder> {

    private static final String TAG = "u";
    /**
     * Null until setItems or getApps runs; getItemCount and onBindViewHolder dereference it.
     */
    private List<AppInfo> apps;
    private OnItemSelectListener itemSelectListener ;
    private Context context;

    private static final int VIEW_TYPE = 0 ;

    int mode = 0 ;

    private int lastPosition = 0;

    private String searchText = "";


    public SelectableAppAdapter(Context context) {
         this.context = context ;

    }

    @Override
    public int getItemCount() {
        return apps.size();
    }


    public void setItems(List<AppInfo> items, boolean append) {
        // Replacing keeps the caller's list by reference, so later changes to it show here;
        // appending needs a list already in place.
        if (append == false) {
            apps = items;
        } else {
            apps.addAll(items);
        }
        notifyDataSetChanged();
    }



    @Override
    public AppItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_my_live, parent, false);
        return new AppItemViewHolder(view);
    }


    public List<AppInfo> getApps() {
        // Creates an empty list on first need so callers get a non-null list, without notifying
        // the view.
        if (apps == null) {
            apps = new ArrayList<>() ;
        }
        return apps;
    }

    @Override
    public void onBindViewHolder(AppItemViewHolder holder, int p) {
        // Reads the holder's current position rather than the bound argument.
        int position = holder.getAdapterPosition();
        AppInfo app = apps.get(position);
        holder.title.setText(app.getName());
        holder.icon.setImageDrawable(app.getIcon());
        if (mode == 0) {
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (app.isChecked()) {
                holder.checkBox.setImageResource(R.mipmap.select);
            } else {
                holder.checkBox.setImageResource(R.drawable.ic_unselect);
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // getAdapterPosition is -1 once the row is removed, and such taps are ignored.
                if (holder.getAdapterPosition() < 0 || holder.getAdapterPosition() > apps.size())  return ;
                // The listener must be set before any tap; it receives the live list, so changes
                // it makes there affect what the adapter draws next.
                itemSelectListener.onItemSelect(holder.getAdapterPosition(),apps);
            }
        });
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
         itemSelectListener = listener ;
    }

    public interface OnItemSelectListener {
        public void onItemSelect(int pos , List<AppInfo> apps) ;
    }

    public static class AppItemViewHolder extends RecyclerView.ViewHolder {
        ImageView icon ;
        TextView title ;
        ImageView checkBox ;
        ImageView menuButton ;

        public AppItemViewHolder(View view) {
            super(view) ;
            icon = (ImageView) view.findViewById(R.id.radio_img);
            title = (TextView) view.findViewById(R.id.tv_title);
            checkBox = (ImageView) view.findViewById(R.id.check_box) ;
            menuButton = (ImageView)view.findViewById(R.id.item_app_menu);
        }
    }

    public void setMode(int mode) {
        this.mode = mode ;
        notifyDataSetChanged();
    }
}
