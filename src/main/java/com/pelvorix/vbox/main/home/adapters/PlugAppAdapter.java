/*
 * Shows the plug list, where each PendingAppItem's type selects a section title (4), a separator
 * (5) or a tappable plug entry. Tapping an entry either opens PlugEditActivity, when the item's
 * name equals the add-button string, or passes the item to PluginClickUtils. The VPN entry's icon
 * is drawn from VpnManager.state. setVpnStatus finds that entry by package name and asks for its
 * row to be redrawn.
 */
package com.pelvorix.vbox.main.home.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.PlugEditActivity;
import com.pelvorix.vbox.main.home.models.PendingAppItem;
import com.pelvorix.vbox.main.util.PluginClickUtils;
import com.pelvorix.vbox.main.vpn.VpnManager;
import com.bellevo.ui.statistics.ReportService;

import java.util.ArrayList;
import java.util.List;

public class PlugAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int viewTypeApp = 0;
    private final int viewTypeTitle = 4;
    private final int viewTypeSeparator = 5;
    /**
     * setPlugs stores the caller's list itself, so outside changes show after the next notify
     * call.
     */
    private List<PendingAppItem> plugs = new ArrayList<>();
    private Context context;
    private AnimationDrawable animation;
    private String tag = "PlugAppAdapter";

    public PlugAppAdapter(Context context) {
        this.context = context;
    }

    public void setPlugs(List<PendingAppItem> pendingAppItems) {
        this.plugs = pendingAppItems;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return plugs.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: type 4 gives a title row, type 5 a separator, and any other value, such as 0,
        // an app row.
        if (plugs.get(position).getType() == 4) {
            return viewTypeTitle;
        } else if (plugs.get(position).getType() == 5) {
            return viewTypeSeparator;
        }
        return viewTypeApp;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        String message = "onBindViewHolder: holder == " + holder + "position is ==" + position;

        final PendingAppItem item = plugs.get(position);

        if (holder instanceof PlugAppViewHolder) {
            // The VPN entry is recognised by its package name and gets its icon from
            // bindVpnStatus. Every other entry uses its own drawable, with the background cleared
            // in case the holder last showed the VPN entry.
            if (item.getPackageName().equals("com.vpn.pkg")) {
                item.setPosition(VpnManager.state);
                bindVpnStatus(holder, item);
            } else {
                PlugAppViewHolder plugAppHolder = ((PlugAppViewHolder) holder);
                plugAppHolder.icon.setBackground(null);
                plugAppHolder.icon.setImageDrawable(item.getIcon());
            }
            ((PlugAppViewHolder) holder).name.setText(plugs.get(position).getName());

            // position is fixed at bind time and passed on to handlePlugClick.
            holder.itemView.setOnClickListener(v -> handlePlugClick(item, position));

        } else if (holder instanceof PlugTitleViewHolder) {
            ((PlugTitleViewHolder) holder).title.setText(item.getName());
        } else if (holder instanceof PlugSeparatorViewHolder) {
            // indexOf finds the first item equal to this one, and when that is the last index the
            // separator's text is hidden. Example: with 6 items, a separator at index 5 hides its
            // text, while one at index 3 shows it.
            if (plugs.indexOf(item) == plugs.size() - 1) {
                ((PlugSeparatorViewHolder) holder).text.setVisibility(View.GONE);
            } else {
                ((PlugSeparatorViewHolder) holder).text.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == viewTypeTitle) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plug_title, parent, false);
            return new PlugTitleViewHolder(item);
        } else if (viewType == viewTypeApp) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plug_data, parent, false);
            return new PlugAppViewHolder(item);
        } else if (viewType == viewTypeSeparator) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plug_halving_line, parent, false);
            return new PlugSeparatorViewHolder(item);
        }
        return super.createViewHolder(parent, viewType);
    }

    class PlugAppViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView name;

        public PlugAppViewHolder(@NonNull View view) {
            super(view);
            icon = view.findViewById(R.id.plug_item_icon);
            name = view.findViewById(R.id.plug_item_name);
        }
    }

    class PlugTitleViewHolder extends RecyclerView.ViewHolder {

        TextView title;

        public PlugTitleViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.plug_item_title);
        }
    }

    class PlugSeparatorViewHolder extends RecyclerView.ViewHolder {
        TextView text;

        public PlugSeparatorViewHolder(@NonNull View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
        }
    }

    private void handlePlugClick(PendingAppItem plug, int position) {
        // 点击新增按钮
        if (plug.name.equals(context.getString(R.string.btn_add))) {
            Intent addPlugIntent = new Intent(context, PlugEditActivity.class);
            context.startActivity(addPlugIntent);

            // 上报事件
            ReportService.reportEvent("store_page_add_click");
        } else {
            // Every other plug goes to PluginClickUtils, with null as the third argument.
            PluginClickUtils.handleAppClick(plug, context, null);
        }
    }

    /**
     * Sets the status on the VPN entry and redraws only its row; nothing happens when no entry has
     * that package. The rebind reads VpnManager.state again and sets the position the icon is
     * drawn from.
     */
    public void setVpnStatus(int status) {
        PendingAppItem pendingAppItem = findPlugByPackage("com.vpn.pkg");
        if (pendingAppItem != null) {
            pendingAppItem.setPosition(status);
            notifyItemChanged(plugs.indexOf(pendingAppItem));
        }
    }

    private PendingAppItem findPlugByPackage(String name) {
        // Returns the first item whose package name equals name, skipping items with a null
        // package name; returns null when name is empty, the list is empty or nothing matches.
        if (!TextUtils.isEmpty(name) && !plugs.isEmpty()) {
            for (int i = 0; i < plugs.size(); i++) {
                if (plugs.get(i).getPackageName() != null && plugs.get(i).getPackageName().equals(name)) {
                    return plugs.get(i);
                }
            }
        }
        return null;
    }

    // Shows the VPN item's icon for its current state: 2 a static icon,
    // 0 or 1 a running animation, anything else the not-connected icon.
    private void bindVpnStatus(@NonNull RecyclerView.ViewHolder holder, PendingAppItem plug) {
        plug.setPosition(VpnManager.state);
        if (plug.getPosition() == 2) {
            if (animation != null) {
                animation.stop();
            }
            ((PlugAppViewHolder) holder).icon.setBackground(null);
            ((PlugAppViewHolder) holder).icon.setImageResource(R.drawable.image_icon_vpn);
        } else if (plug.getPosition() == 1 || plug.getPosition() == 0) {
            ((PlugAppViewHolder) holder).icon.setBackground(null);
            ((PlugAppViewHolder) holder).icon.setImageResource(R.drawable.vpn_statue);
            // The vpn_statue drawable must be an AnimationDrawable for this cast to work; the
            // animation loops over the not-connected icon set as the background, and only this
            // latest one is kept in the field.
            animation = (AnimationDrawable) ((PlugAppViewHolder) holder).icon.getDrawable();
            animation.setOneShot(false);
            animation.start();
            ((PlugAppViewHolder) holder).icon.setBackground(context.getResources().getDrawable(R.drawable.image_icon_vpn_notconnect));

        } else {
            if (animation != null) {
                animation.stop();
            }
            ((PlugAppViewHolder) holder).icon.setImageResource(R.drawable.image_icon_vpn_notconnect);
        }
    }
}
