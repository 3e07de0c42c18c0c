/*
 * Binds the home grid, a mix of app entries and section titles drawn from one AppInfo list, and
 * sends taps, long presses and "more" button taps to a HomeItemListener. getItemViewType picks the
 * title layout only for PendingAppItem rows of type 4. onCreateViewHolder inflates the matching
 * holder, and onBindViewHolder fills it, choosing icon, label and badges by the item's runtime
 * class. The VPN entry's icon follows VpnManager.state, and one shared AnimationDrawable field
 * holds the animation last started for it. setListener and setItemTouchHelper must be called
 * before the user can click or long-press, because the handlers use those fields without null
 * checks.
 */
package com.pelvorix.vbox.main.home.adapters;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.control.PrivacyShortcutManager;
import com.pelvorix.vbox.main.home.models.AddAppItem;
import com.pelvorix.vbox.main.home.models.AdvertItem;
import com.pelvorix.vbox.main.home.models.AppInfo;
import com.pelvorix.vbox.main.home.models.HotItem;
import com.pelvorix.vbox.main.home.models.InstalledAppInfo;
import com.pelvorix.vbox.main.home.models.PendingAppItem;
import com.pelvorix.vbox.main.home.models.ScannedAppItem;
import com.pelvorix.vbox.main.vpn.VpnManager;
import com.welvinor.android.AdCallbacks;

import java.util.ArrayList;
import java.util.List;

public class HomeAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type for every row that is not a title; 4 matches the PendingAppItem type used for
     * titles.
     */
    private final int viewTypeApp = 0;
    private final int viewTypeTitle = 4;
    private List<AppInfo> items = new ArrayList<>();
    private Context context;
    /**
     * Holds only the most recent animation started by updateVpnStatus; the states that stop
     * animating stop this one.
     */
    private AnimationDrawable animation;
    private String tag = "HomeNewAppAdapter";
    private ItemTouchHelper touchHelper;

    public HomeAppAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        AppInfo appInfo = items.get(position);
        // Example: a PendingAppItem whose getType() is 4 gets the title layout; a PendingAppItem
        // of type 0, or any other AppInfo subclass, gets the app layout.
        if (appInfo instanceof PendingAppItem) {
            int type = ((PendingAppItem) appInfo).getType();
            if (type == 4) {
                return viewTypeTitle;
            }
        }
        return viewTypeApp;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        String message = "onBindViewHolder: holder == " + holder + "position is ==" + position;
        if (holder instanceof HomeAppViewHolder) {
            final AppInfo item = items.get(position);
            final HomeAppViewHolder homeAppHolder = ((HomeAppViewHolder) holder);
            // Lookups by package name come first: a non-zero icon resource or a non-empty name
            // from PrivacyShortcutManager replaces the item's own icon and name.
            String name = PrivacyShortcutManager.getInstance().getInstallName(item.getPackageName());
            int icon = PrivacyShortcutManager.getInstance().getIconResId(item.getPackageName());
            if (icon != 0) {
                // Clearing the background drops any not-connected backdrop that updateVpnStatus
                // set when this holder last showed the VPN entry.
                homeAppHolder.icon.setBackground(null);
                homeAppHolder.icon.setImageResource(icon);
            } else if (item instanceof PendingAppItem && item.getPackageName().equals("com.vpn.pkg")) {//绑定列表时，更新vpn状态

                PendingAppItem pendingAppItem = (PendingAppItem) item;
                pendingAppItem.setPosition(VpnManager.state);
                // The VPN entry is matched by package name only when no shortcut icon was found,
                // so a shortcut icon takes the place of the status display.
                updateVpnStatus(holder, pendingAppItem);
            } else {
                homeAppHolder.icon.setBackground(null);
                homeAppHolder.icon.setImageDrawable(item.getIcon());
            }
            if (!TextUtils.isEmpty(name)) {
                homeAppHolder.name.setText(name);
            } else {
                homeAppHolder.name.setText(item.getName());
            }
            // Pending and add entries never show the "more" button; every other item shows it and
            // hides the new badge.
            if (item instanceof PendingAppItem || item instanceof AddAppItem) {
                homeAppHolder.moreButton.setVisibility(View.GONE);

            } else {
                homeAppHolder.moreButton.setVisibility(View.VISIBLE);
                homeAppHolder.redPoint.setVisibility(View.GONE);
            }
            // Badges by class: a HotItem shows the hot icon, a PendingAppItem with selected set
            // shows the new badge, other items that are not InstalledAppInfo hide both, and
            // InstalledAppInfo items skip this block.
            if (item instanceof HotItem) {
                homeAppHolder.redPoint.setVisibility(View.GONE);
                homeAppHolder.typeIcon.setVisibility(View.VISIBLE);
                homeAppHolder.typeIcon.setImageResource(R.drawable.image_icon_hot);
            } else if (!(item instanceof InstalledAppInfo)) {
                if (item instanceof PendingAppItem && ((PendingAppItem) item).selected) {
                    homeAppHolder.redPoint.setVisibility(View.VISIBLE);
                    homeAppHolder.redPoint.setImageResource(R.drawable.icon_new);
                    homeAppHolder.typeIcon.setVisibility(View.GONE);
                } else {
                    homeAppHolder.typeIcon.setVisibility(View.GONE);
                    homeAppHolder.redPoint.setVisibility(View.GONE);
                }
            }
            // position is captured at bind time, so the listener receives the index the row had
            // when it was last bound.
            homeAppHolder.moreButton.setOnClickListener(v -> {
                listener.onViewClick(homeAppHolder.moreButton, item, position);
            });
            // Pending items go to onPlugItemClick and all others to onItemClick, both with the
            // bound position.
            View.OnClickListener onClickListener = v -> {
                if (item instanceof PendingAppItem) {
                    listener.onPlugItemClick((PendingAppItem) item, position);
                } else {
                    listener.onItemClick(item, position);
                }
            };
            // The row's click listener is an AdCallbacks instance with onClickListener set as its
            // callback, rather than onClickListener itself.
            final AdCallbacks adCallbacks = new AdCallbacks();
            adCallbacks.setInstCallback(onClickListener);
            holder.itemView.setOnClickListener(adCallbacks);
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Only scanned, hot, installed and advert entries can start a drag; pending
                    // and add entries cannot be reordered this way. Returning false leaves the
                    // long press unconsumed.
                    if (item instanceof ScannedAppItem || item instanceof HotItem || item instanceof InstalledAppInfo || item instanceof AdvertItem) {

                        touchHelper.startDrag(holder);
                    }
                    return false;
                }
            });
        } else if (holder instanceof HomeTitleViewHolder) {
            // Title rows show the item's name and get no click handlers.
            final AppInfo item = items.get(position);
            ((HomeTitleViewHolder) holder).title.setText(item.getName());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == viewTypeTitle) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item_title, parent, false);
            return new HomeTitleViewHolder(item);
        } else if (viewType == viewTypeApp) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item_app, parent, false);
            return new HomeAppViewHolder(item);
        }
        return super.createViewHolder(parent, viewType);
    }

    /**
     * Copies into the adapter's own list, so later edits to the caller's list do not reach the
     * adapter; the whole list is then redrawn.
     */
    public void setItems(List<AppInfo> items) {
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    public void setItemTouchHelper(ItemTouchHelper touchHelper) {
        this.touchHelper = touchHelper;
    }

    /**
     * Shows the VPN item's icon for its current state: 2 a static icon,
     * 0 or 1 a running animation, anything else the not-connected icon.
     */
    private void updateVpnStatus(@NonNull RecyclerView.ViewHolder holder, PendingAppItem plug) {
        // Re-reads VpnManager.state, so the icon reflects the state at bind time whatever position
        // was set before.
        plug.setPosition(VpnManager.state);
        if (plug.getPosition() == 2) {
            if (animation != null) {
                animation.stop();
            }
            ((HomeAppViewHolder) holder).icon.setBackground(null);
            ((HomeAppViewHolder) holder).icon.setImageResource(R.drawable.image_icon_vpn);
        } else if (plug.getPosition() == 1 || plug.getPosition() == 0) {
            ((HomeAppViewHolder) holder).icon.setBackground(null);
            ((HomeAppViewHolder) holder).icon.setImageResource(R.drawable.vpn_statue);
            // The vpn_statue drawable must be an AnimationDrawable for this cast to work; it
            // loops, drawn over the not-connected icon set as the background just below. Example:
            // state 0 or 1 lands here, state 2 shows the static icon, state 3 the not-connected
            // one.
            animation = (AnimationDrawable) ((HomeAppViewHolder) holder).icon.getDrawable();
            animation.setOneShot(false);
            animation.start();
            ((HomeAppViewHolder) holder).icon.setBackground(context.getResources().getDrawable(R.drawable.image_icon_vpn_notconnect));


        } else {
            if (animation != null) {
                animation.stop();
            }
            ((HomeAppViewHolder) holder).icon.setImageResource(R.drawable.image_icon_vpn_notconnect);
        }
    }


    /**
     * Returns the live list, so callers that reorder or edit it change the adapter's data
     * directly.
     */
    public List<AppInfo> getItems() {
        return items;
    }

    /**
     * Holder for app rows, with its views looked up from the home_item_app layout.
     */
    class HomeAppViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView name;
        RelativeLayout moreButton;
        ImageView redPoint;
        ImageView typeIcon;
        ImageView firstShowRed;

        public HomeAppViewHolder(@NonNull View view) {
            super(view);
            icon = view.findViewById(R.id.home_item_icon);
            name = view.findViewById(R.id.home_item_name);
            moreButton = view.findViewById(R.id.home_item_more);
            redPoint = view.findViewById(R.id.image_redpoint_new);
            typeIcon = view.findViewById(R.id.image_item_type);
            firstShowRed = view.findViewById(R.id.first_show_red);
        }
    }

    class HomeTitleViewHolder extends RecyclerView.ViewHolder {

        TextView title;

        public HomeTitleViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.home_item_title);
        }
    }

    /**
     * Receives all row callbacks; the click handlers dereference it without a null check.
     */
    HomeItemListener listener;

    public void setListener(HomeItemListener listener) {
        this.listener = listener;
    }

    /**
     * onViewClick is for the "more" button, onItemClick for a tap on an ordinary item and
     * onPlugItemClick for a tap on a PendingAppItem.
     */
    public interface HomeItemListener {

        void onViewClick(View view, AppInfo appInfo, int position);

        void onItemClick(AppInfo appInfo, int position);

        void onPlugItemClick(PendingAppItem pendingAppItem, int position);
    }
}
