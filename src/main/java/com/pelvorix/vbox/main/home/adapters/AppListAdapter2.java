/*
 * Manages the home screen's grid of app tiles. The RecyclerView adapter binds each AppInfo entry
 * to the same tile layout and picks its icon, label, badge and menu by the entry's runtime type
 * and name. It also decides which first-run guide popup to show and in what order. Taps go to the
 * ItemActionListener or open other screens, and each action records events that decide which guide
 * comes next. A broadcast receiver registered in the constructor triggers rebinds when other code
 * asks for a guide, and release() must be called to unregister it and cancel pending work. Item
 * order is saved to preferences so positions survive a restart.
 */
package com.pelvorix.vbox.main.home.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.ListAppActivity;
import com.pelvorix.vbox.main.home.PrivacyInstallActivity;
import com.pelvorix.vbox.main.home.SelectColorLaunchActivity;
import com.pelvorix.vbox.main.home.StickerModuleActivity;
import com.pelvorix.vbox.main.home.advert.AdvertManager;
import com.pelvorix.vbox.main.home.advert.AppIndexManager;
import com.pelvorix.vbox.main.home.advert.ShowGuideManager;
import com.pelvorix.vbox.main.home.control.PrivacyShortcutManager;
import com.pelvorix.vbox.main.home.models.AddAppItem;
import com.pelvorix.vbox.main.home.models.AdvertItem;
import com.pelvorix.vbox.main.home.models.AppInfo;
import com.pelvorix.vbox.main.home.models.AppItem;
import com.pelvorix.vbox.main.home.models.HomeDataSource;
import com.pelvorix.vbox.main.home.models.HotItem;
import com.pelvorix.vbox.main.home.models.InstalledAppInfo;
import com.pelvorix.vbox.main.analytics.FirebaseTracker;
import com.pelvorix.vbox.main.util.AbTestUtils;
import com.pelvorix.vbox.main.util.AppUiUtils;
import com.pelvorix.vbox.main.util.BitUtils;
import com.pelvorix.vbox.main.util.DialogUtils;
import com.pelvorix.vbox.main.util.ImageLoader;
import com.pelvorix.vbox.main.util.CommonUtils;
import com.pelvorix.vbox.main.util.PackageUtils;
import com.pelvorix.vbox.main.util.PrefsManager;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.pelvorix.vbox.main.util.UserStateUtils;
import com.bellevo.ui.inf.LibAppPluginOps;
import com.bellevo.ui.statistics.ReportService;
import tracking.events.EventTracker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppListAdapter2 extends RecyclerView.Adapter<AppListAdapter2.AppViewHolder> {

    /**
     * Live list backing every adapter position. setItems stores the caller's list reference rather
     * than a copy, so later changes made through this adapter are visible to the caller and the
     * reverse. addItem treats index 0 as a fixed leading slot.
     */
    private List<AppInfo> items = new ArrayList<>();
    private ItemActionListener listener;
    private LayoutInflater inflater;
    private RecyclerView recyclerView;
    private Activity activity;
    private PopupWindow launchGuidePopup;
    private PopupWindow darkGuidePopup;
    /**
     * Set by setItems when the launch-popup record exists and by setGuidePending; cleared when the
     * add tile is tapped.
     */
    private boolean guidePending;
    /**
     * Set by the default-launch broadcast and consumed once by the next non-portal
     * createDownPopup, which then shows the generic open text and resets it to false.
     */
    private boolean defaultLaunchGuide;
    /**
     * The guide popup most recently built by createDownPopup. launchGuidePopup or darkGuidePopup
     * are assigned that same object, so dismissing one dismisses the shared window.
     */
    private PopupWindow downPopup;
    /**
     * Frame animation on the add tile, started in onBindViewHolder and restarted by
     * animationRunnable.
     */
    private AnimationDrawable addIconAnimation;
    /**
     * Count of times the add-tile animation has played; animationRunnable stops reposting at 2 or
     * 3 depending on list size.
     */
    private int animationRound = 0;
    /**
     * Created with no looper argument, so it runs on the thread that builds the adapter. release()
     * removes both runnables posted to it.
     */
    public Handler handler = new Handler();

    /**
     * Handles the two guide actions registered in the constructor. Neither branch changes the
     * data. Each only forces a rebind, so onBindViewHolder re-evaluates which guide popup to show.
     */
    private BroadcastReceiver guideReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Copies the list and re-adds every entry in the same order. The contents and order
            // stay the same, and the deferred notify then rebinds all tiles.
            if ("com.vbox.addplus.guide.should.show".equals(intent.getAction())) {
                List<AppInfo> tempItems = new ArrayList<AppInfo>();
                if (items != null && items.size() > 0) {
                    Iterator<AppInfo> iter = items.iterator();
                    while (iter.hasNext()) {
                        AppInfo appInfo = iter.next();
                        tempItems.add(appInfo);
                    }
                    items.clear();
                    items.addAll(tempItems);
                }
                notifyDataChangedSafely();
            } else if ("com.vbox.default.app.launch.guide.should.show".equals(intent.getAction())) {
                // Makes the next guide popup built for a non-portal case use the default open text
                // instead of a mode-specific one.
                defaultLaunchGuide = true;
                List<AppInfo> tempItems = new ArrayList<AppInfo>();
                if (items != null && items.size() > 0) {
                    Iterator<AppInfo> iter = items.iterator();
                    while (iter.hasNext()) {
                        AppInfo appInfo = iter.next();
                        tempItems.add(appInfo);
                    }
                    items.clear();
                    items.addAll(tempItems);
                }
                notifyDataChangedSafely();
            }
        }
    };

    /**
     * Writes each item's current position as a string under its package name in the HOME_APP_INDEX
     * preferences. Items without a package name are skipped. If two items share a package, the
     * later position overwrites the earlier one.
     */
    private void saveIndex() {
        SharedPreferences preferences = activity.getSharedPreferences("HOME_APP_INDEX", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getPackageName() != null) {
                // commit() runs inside the loop, so each entry is written synchronously, one write
                // per item, on the calling thread.
                editor.putString(items.get(i).getPackageName(), "" + i).commit();
            }
        }
    }

    /**
     * Callbacks the hosting screen implements. The adapter passes the bound position and the item.
     * Delete and shortcut clicks call it without a null check, so it must be set before the menu
     * popup is used.
     */
    public interface ItemActionListener {
        void onSelectItem(int position, AppInfo info);

        void onLaunchItem(int position, AppInfo info);

        void onCreateShortcut(int position, AppInfo info);

        void onDeleteItem(int position, AppInfo info);
    }

    /**
     * Registers guideReceiver on the activity for both guide actions. The registration lasts until
     * release() unregisters it.
     */
    public AppListAdapter2(Activity activity, RecyclerView recyclerView) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.recyclerView = recyclerView;
        IntentFilter guideIntentFilter = new IntentFilter("com.vbox.addplus.guide.should.show");
        guideIntentFilter.addAction("com.vbox.default.app.launch.guide.should.show");
        activity.registerReceiver(guideReceiver, guideIntentFilter);
    }

    /**
     * Returns 0 for the add tile and 1 for everything else. onCreateViewHolder inflates the same
     * layout for both, so the value only keeps RecyclerView from reusing holders across the two
     * kinds.
     */
    @Override
    public int getItemViewType(int position) {
        AppInfo item = items.get(position);
        if (item instanceof AddAppItem) {
            return 0;
        }
        return 1;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A single layout serves every tile. All per-type differences are applied by toggling
        // views in onBindViewHolder.
        final View view = inflater.inflate(R.layout.item_home_app, parent, false);
        return new AppViewHolder(view);
    }

   /**
    * Defers building a guide popup until the RecyclerView has a measured height, since the anchor
    * has no position before layout. isPortal true stores the popup in darkGuidePopup with the
    * start-app text; false stores it in launchGuidePopup. Always returns true.
    */
   private boolean showDarkGuideAfterLayout(AppViewHolder holder, AppInfo info, boolean isPortal) {
        activity.getWindow().getDecorView()
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                int recyclerViewHeight = recyclerView.getMeasuredHeight();
                                EsLog.d("onGlobalLayout", "recyclerView.getMeasuredHeight() = " + recyclerViewHeight);
                                // While the height is still 0 the listener stays registered and
                                // runs again on the next layout pass. It removes itself only after
                                // a popup has been created.
                                if (recyclerViewHeight > 0) {
                                    if (isPortal) {
                                        darkGuidePopup = createDownPopup(holder, info, true);
                                    }else {
                                        launchGuidePopup = createDownPopup(holder, info, false);
                                    }
                                    activity.getWindow()
                                            .getDecorView()
                                            .getViewTreeObserver()
                                            .removeOnGlobalLayoutListener(this);
                                }
                            }
                        });
        return true;
    }

    /**
     * Inserts a newly added app directly after the leading slot. Any existing entry with the same
     * package is removed first, so re-adding moves it instead of duplicating it. Ends by rebinding
     * and saving the new order.
     */
    public void addItem(AppInfo item) {

        // For the fixed package literal, the four mode tiles (Gold Mode, Dark Mode, Color Mode,
        // Magic Sticker) are pulled out wherever they sit and re-inserted right after the app.
        if (item.getPackageName() != null && item.getPackageName().equals("com.whatsapp")) {
            List<AppInfo> tempItems = new ArrayList<AppInfo>();
            for (int i = 0; i < items.size(); i++) {
                AppInfo currentItem = items.get(i);
                if (currentItem.getName().equals("Gold Mode") || currentItem.getName().equals("Dark Mode") || currentItem.getName().equals("Color Mode") || currentItem.getName().equals("Magic Sticker")) {
                    tempItems.add(items.get(i));
                }
                if (currentItem.getPackageName() != null && currentItem.getPackageName().equals(item.getPackageName())) {
                    tempItems.add(items.get(i));
                }
            }
            items.removeAll(tempItems);
            // Each ternary falls back one index when the list is too short. Example with [Add, X]:
            // after removals the size is 2, so the app goes to 1, sticker to 2, color to 3, dark
            // to 4 and gold to 5, giving [Add, app, sticker, color, dark, gold, X]. With an empty
            // list they land at 0 through 4.
            items.add(items.size() != 0 ? 1 : 0, item);
            items.add(items.size() != 1 ? 2 : 1, AppIndexManager.getInstance().getStickerModeItem());
            items.add(items.size() != 2 ? 3 : 2, AppIndexManager.getInstance().getColorModeItem());
            items.add(items.size() != 3 ? 4 : 3, AppIndexManager.getInstance().getDarkModeItem());
            items.add(items.size() != 4 ? 5 : 4, AppIndexManager.getInstance().getGoldModeItem());
        } else {
            List<AppInfo> tempItems = new ArrayList<AppInfo>();
            for (int i = 0; i < items.size(); i++) {
                AppInfo currentItem = items.get(i);
                if (currentItem.getPackageName() != null && currentItem.getPackageName().equals(item.getPackageName())) {
                    tempItems.add(items.get(i));
                }
            }
            items.removeAll(tempItems);
            // The same rule as above: index 1, or 0 when the list is empty.
            items.add(items.size() != 0 ? 1 : 0, item);
        }
        // Saving runs right after the notify request, so the saved indices match the list even
        // when the visual rebind is deferred.
        notifyDataChangedSafely();
        saveIndex();
    }

    /**
     * Removes the item, and for the fixed package literal also every tile named Dark Mode, Gold
     * Mode, Color Mode or Magic Sticker. Then it drops the stored index for the item's package and
     * rewrites the indices of the remaining items.
     */
    public void removeItem(AppInfo item) {
        List<AppInfo> tempItems = new ArrayList<AppInfo>();
        tempItems.add(item);
        if (item.getPackageName().equals("com.whatsapp")) {
            for (int index = 0; index < items.size(); index++) {
                AppInfo currentItem = items.get(index);
                if (currentItem.getName() != null && currentItem.getName().equals("Dark Mode")) {
                    tempItems.add(currentItem);
                }
                if (currentItem.getName() != null && currentItem.getName().equals("Gold Mode")) {
                    tempItems.add(currentItem);
                }
                if (currentItem.getName() != null && currentItem.getName().equals("Color Mode")) {
                    tempItems.add(currentItem);
                }
                if (currentItem.getName() != null && currentItem.getName().equals("Magic Sticker")) {
                    tempItems.add(currentItem);
                }
            }
        }
        // removeAll matches by equals(). The rebind is requested only when at least one entry was
        // actually removed.
        boolean b = items.removeAll(tempItems);
        if (b) {
            notifyDataSetChanged();
        }
        SharedPreferences preferences = activity.getSharedPreferences("HOME_APP_INDEX", Context.MODE_PRIVATE);
        // The key is removed before saveIndex runs, so the removed package does not keep a stale
        // position.
        preferences.edit().remove(item.getPackageName()).commit();
        saveIndex();
    }

    /**
     * Rebinds a single tile. indexOf uses equals(), and an item not in the list is ignored.
     */
    public void refreshItem(AppInfo item) {
        int index = items.indexOf(item);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    /**
     * Builds a pulse that scales the view from 100% to 110% around its centre. Each cycle takes
     * 500 ms, restarts from the beginning and repeats 5 times after the first play, then attaches
     * to the view with setAnimation.
     */
    private void startShakeAnimation(View view) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.00f, 1.10f, 1.00f, 1.10f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        scaleAnimation.setRepeatMode(Animation.RESTART);
        scaleAnimation.start();
        scaleAnimation.setRepeatCount(5);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Cancels the pulse once it has finished.
                scaleAnimation.cancel();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.setAnimation(scaleAnimation);
    }

    /**
     * Replaces the backing list reference and rebinds everything immediately.
     */
    public void setItems(List<AppInfo> items) {
        this.items = items;
        // If the launch popup has been recorded as shown before, the guide is marked pending.
        if (EventTracker.hasRecord("launch_app_pop_has_showed")) {
            guidePending = true;
        }
        notifyDataSetChanged();
    }

    /**
     * Requests a full rebind. It notifies at once only while the RecyclerView is computing layout
     * and also not idle-scrolled. In every other case the notify is posted to run 200 ms later on
     * the RecyclerView's queue.
     */
    public void notifyDataChangedSafely() {
        if (recyclerView.isComputingLayout() && recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
            notifyDataSetChanged();
        } else {
            recyclerView.postDelayed(() -> notifyDataSetChanged(), 200);
        }
    }

    /**
     * Rebuilds the list in the same order and rebinds synchronously. Unlike the receiver, it does
     * not use the deferred notify path.
     */
    public void refresh() {
        List<AppInfo> tempItems = new ArrayList<AppInfo>();
        if (items != null && items.size() > 0) {
            for (AppInfo appInfo : items) {
                tempItems.add(appInfo);
            }
            items.clear();
            items.addAll(tempItems);
        }
        notifyDataSetChanged();
    }

    /**
     * Sends an insert notification for each position that holds an AdvertItem, so it should be
     * called after those entries were added to the list without a notify.
     */
    public void notifyAdvertInserted() {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                AppInfo item = items.get(i);
                if (item instanceof AdvertItem) {
                    notifyItemInserted(i);
                }
            }
        }
    }

    /**
     * Binds one tile. It runs the guide-popup checks, chooses the icon and name, wires click
     * handling, styles the tile by item type, and may start the add-tile animation and an animated
     * sticker icon.
     */
    @Override
    public void onBindViewHolder(final AppViewHolder holder, final int position) {

        final AppInfo item = items.get(position);
        // The add-app guide is tied to position 1. Binding any other position dismisses every
        // guide popup, so scrolling that rebinds other tiles can close a showing guide.
        if ((position == 1) && (items.size() > 1)) {
            if (ShowGuideManager.getInstance().isCurrentGuide(AppConstants.ADD_APP_GUIDE_NAME)) {
                dismissPopups();
                // Non-AppItem, non-advert entries get the guide on this tile. Otherwise the guide
                // is deferred to the tile at position + 1.
                if (!(item instanceof AppItem) && !(item instanceof AdvertItem)) {
                    showDarkGuideAfterLayout(holder, item, false);
                    EventTracker.record("launch_app_pop_has_showed");
                } else {
                    showNextPopupAfterLayout(item, position);
                }
            }
        } else {
            dismissPopups();
        }

        holder.shortGuide.setVisibility(View.GONE);
        // A non-zero resource id from the shortcut manager overrides the icon in every branch
        // below. 0 means no override, and a built-in drawable or the item's own icon is used.
        int resId = PrivacyShortcutManager.getInstance().getIconResId(item.getPackageName());

        // Dark Mode and Gold Mode tiles show darkIcon and hide the normal icon, each with its own
        // fallback drawable.
        if (item.getPackageName() != null && item.getName().equals("Dark Mode")) {
            holder.icon.setVisibility(View.GONE);
            holder.darkIcon.setVisibility(View.VISIBLE);
            if (resId != 0) {
                holder.darkIcon.setImageResource(resId);
            } else {
                holder.darkIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_whatsapp_dark));
            }

        } else if (item.getPackageName() != null && item.getName().equals("Gold Mode")) {
            holder.icon.setVisibility(View.GONE);
            holder.darkIcon.setVisibility(View.VISIBLE);
            if (resId != 0) {
                holder.darkIcon.setImageResource(resId);
            } else {
                holder.darkIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_whatsapp_gold));
            }

        } else {
            holder.icon.setVisibility(View.VISIBLE);
            // A third fixed name also uses darkIcon with its own fallback. Every other tile uses
            // the normal icon view and hides darkIcon.
            if (item.getPackageName() != null && item.getName().equals("WhatsApp")) {
                holder.icon.setVisibility(View.GONE);
                holder.darkIcon.setVisibility(View.VISIBLE);
                if (resId != 0) {
                    holder.darkIcon.setImageResource(resId);
                } else {
                    holder.darkIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_whatsapp_normal));
                }

            } else {
                holder.icon.setVisibility(View.VISIBLE);
                holder.darkIcon.setVisibility(View.GONE);
                if (resId != 0) {
                    holder.icon.setImageResource(resId);
                } else {
                    holder.icon.setImageDrawable(item.getIcon());
                }
            }

        }

        // A non-empty install name from the shortcut manager replaces the item's own name.
        String name = PrivacyShortcutManager.getInstance().getInstallName(item.getPackageName());

        if (!TextUtils.isEmpty(name)) {
            holder.name.setText(name);
        } else {
            holder.name.setText(item.getName());
        }

        // Listeners are bound before the drag long-click listener set at the end of this method,
        // so that later listener replaces the itemView long-click set here.
        bindClickListeners(holder, position, item);

        // The instanceof checks run in order, so an item matching an earlier branch never reaches
        // later ones. Each branch sets only the views it touches, and any view it leaves alone
        // keeps the state from the holder's previous binding.
        boolean isAddApp = item instanceof AddAppItem;
        if (isAddApp) {
            holder.iconArea.setBackgroundResource(R.drawable.img_addapp);
            holder.label.setVisibility(View.GONE);
            holder.menu.setVisibility(View.GONE);
            holder.name.setTextColor(activity.getResources().getColor(R.color.color_73a1ff));
            holder.redPoint.setVisibility(View.GONE);
        } else if (item instanceof HotItem) {
            holder.label.setVisibility(View.VISIBLE);
            holder.menu.setVisibility(View.VISIBLE);
            holder.label.setImageResource(R.drawable.icon_type_hot);
            holder.iconArea.setBackgroundResource(R.drawable.img_desk_appbg_blue);
            holder.redPoint.setVisibility(View.GONE);
        } else if (item instanceof InstalledAppInfo) {
            holder.label.setVisibility(View.GONE);
            holder.iconArea.setBackgroundResource(R.drawable.img_desk_appbg_blue);
            holder.redPoint.setVisibility(View.VISIBLE);
            holder.redPoint.setImageResource(R.drawable.hint_red_point);
        } else if (item instanceof AdvertItem) {
            holder.label.setImageResource(R.drawable.icon_type_hot);
            holder.redPoint.setVisibility(View.GONE);
            holder.icon.setImageDrawable(item.getIcon());
            holder.name.setText(item.getName());
        } else if (item instanceof AppItem) {
            holder.label.setVisibility(View.VISIBLE);
            holder.redPoint.setVisibility(View.GONE);
            AppItem hotItem = (AppItem) item;
            // Pinned AppItems get the skin label and the more-menu; unpinned ones get the hot
            // label and no menu.
            if (hotItem.pinned) {
                holder.label.setImageResource(R.drawable.icon_skin);
                holder.menu.setVisibility(View.VISIBLE);
            } else {
                holder.menu.setVisibility(View.GONE);
                holder.label.setImageResource(R.drawable.icon_type_hot);
            }
            // Type 3 gets the VIP label and background, type 4 hides both menu and label, and any
            // other type gets the blue background with a visible label.
            if (hotItem.type != 3 && hotItem.type != 4) {
                holder.iconArea.setBackground(activity.getResources().getDrawable(R.drawable.img_desk_appbg_blue));
                holder.label.setVisibility(View.VISIBLE);
            } else {
                if (hotItem.type == 4) {
                    holder.menu.setVisibility(View.GONE);
                    holder.label.setVisibility(View.GONE);

                } else {
                    holder.label.setImageResource(R.drawable.icon_type_vip);
                    holder.iconArea.setBackgroundResource(R.drawable.vip_icon_bg);
                }
            }
            // The red guide dot shows only on a hidden Magic Sticker tile. Tapping that tile
            // clears hidden and rebinds it, which removes the dot.
            if (hotItem.hidden && hotItem.getName().equals("Magic Sticker")) {
                holder.iconRedGuide.setVisibility(View.VISIBLE);
            } else {
                holder.iconRedGuide.setVisibility(View.GONE);
            }
            // The Dark Mode and Gold Mode guides appear only while their guide is current and the
            // user is new. Both go through the non-portal path, so they land in launchGuidePopup.
            if (ShowGuideManager.getInstance().isCurrentGuide(AppConstants.DARK_GUIDE_NAME) && hotItem.getName().equals("Dark Mode") && UserStateUtils.isNewUser(activity)) {
                showDarkGuideAfterLayout(holder, item, false);
            }
            if (ShowGuideManager.getInstance().isCurrentGuide(AppConstants.GOLD_GUIDE_NAME) && hotItem.getName().equals("Gold Mode") && UserStateUtils.isNewUser(activity)) {
                showDarkGuideAfterLayout(holder, item, false);
            }
        } else if (item instanceof HomeDataSource) {
            holder.menu.setVisibility(View.GONE);
            holder.label.setVisibility(View.VISIBLE);
            holder.label.setImageResource(R.drawable.icon_privacy_mark);
            holder.iconArea.setBackgroundResource(R.drawable.img_desk_appbg_blue);
            holder.redPoint.setVisibility(View.GONE);
            holder.iconRedGuide.setVisibility(View.GONE);
        } else {
            holder.label.setVisibility(View.VISIBLE);
            // The create-shortcut hint appears on the tile whose package matches the name saved in
            // the showguide_result preferences. An empty saved name never matches.
            if (ShowGuideManager.getInstance().isCurrentGuide(AppConstants.CREATE_SHORTCUT_NAME)) {
                SharedPreferences createShortcutPrefs = activity.getSharedPreferences("showguide_result", activity.MODE_PRIVATE);
                String shortcutName = createShortcutPrefs.getString("shortcut_name", "");
                if (!TextUtils.isEmpty(shortcutName) && shortcutName.equals(item.getPackageName()) && !item.getName().equals("Dark Mode")) {
                    holder.shortGuide.setVisibility(View.VISIBLE);
                }
            }
            int flag = item.getInstallFlags();
            // Bit 32 of the install flags selects the clone label. The same bit drives the clone
            // wording and reporting in the more-menu.
            boolean isclone = BitUtils.hasFlag(flag, 32);
            if (isclone) {
                holder.label.setImageResource(R.drawable.icon_type_clone);
                holder.iconArea.setBackgroundResource(R.drawable.img_desk_appbg_blue);
            } else {
                holder.label.setImageResource(R.drawable.icon_type_green);
                holder.iconArea.setBackgroundResource(R.drawable.img_desk_appbg_blue);
            }

            holder.iconArea.setVisibility(View.VISIBLE);
            holder.menu.setVisibility(View.VISIBLE);
            holder.label.setVisibility(View.VISIBLE);
            holder.name.setTextColor(activity.getResources().getColor(R.color.color_black_alpha_60));
            if (item.isNew()) {
                holder.redPoint.setVisibility(View.VISIBLE);
                holder.redPoint.setImageResource(R.drawable.red_point);
            } else {
                holder.redPoint.setVisibility(View.GONE);
            }

        }

        // Runs only for the add tile when it is the only entry and the A/B variant is "A". It
        // hides the normal icon area, shows the animated background, stores a false flag under
        // app_add_icon_show, and schedules the replay loop.
        if (isAddApp && (items.size() == 1) && AbTestUtils.getAbTestVariant().equals("A")) {
            PrefsManager.getInstance().put("app_add_icon_show", false);
            holder.iconArea.setVisibility(View.INVISIBLE);
            holder.addIconBg.setVisibility(View.VISIBLE);
            addIconAnimation = (AnimationDrawable) activity.getResources().getDrawable(R.drawable.add_icon_animation);
            holder.addIconContainer.setBackgroundDrawable(addIconAnimation);
            addIconAnimation.stop();
            // stop() before start() makes the frame animation restart from its first frame even if
            // it was already running.
            addIconAnimation.start();
            animationRound = 1;
            // Starting at round 1 with a single tile, the runnable fires at 2 s (replay, round 2)
            // and at 4 s (replay, round 3). At 6 s it sees round 3 and stops, so the animation
            // plays three times in total.
            handler.postDelayed(animationRunnable, 2000);
        }
        // For the fixed sticker package, an animated drawable is loaded into the icon unless the
        // shortcut manager already has an installed icon for that package.
        if (item instanceof AppItem && (item.getPackageName().equals("com.whatsapp.sticker"))) {
            if (!PrivacyShortcutManager.getInstance().hasInstallIcon("com.whatsapp.sticker")) {
                ImageLoader.getInstance().load(activity, R.drawable.icon_sticker_animation, 3, holder.icon);
            }
        }
        // Long-pressing the tile starts a drag with no clip data, using the tile itself as the
        // shadow, and gives haptic feedback even when the system setting disables it. A new
        // DragListener is attached to this tile at drag start.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                View.DragShadowBuilder shadow = new View.DragShadowBuilder(v);
                DragListener dragListener = new DragListener();
                holder.itemView.setOnDragListener(dragListener);
                holder.itemView.startDragAndDrop(null, shadow, null, 0);
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                return true;
            }
        });
    }

    /**
     * Shows the delete-confirm dialog with upper-cased cancel and delete labels. Cancel only
     * dismisses the dialog.
     */
    private void showConfirmDialog(String text, Runnable run) {
        final Dialog dialog = new Dialog(activity, R.style.TransparentDialog);
        dialog.setContentView(R.layout.dialog_delete_confirm);

        TextView btnCacel = (TextView) dialog.findViewById(R.id.dialog_btn_cancle);
        btnCacel.setText(activity.getString(R.string.cancel).toUpperCase());
        btnCacel.setOnClickListener(view -> dialog.dismiss());

        TextView btnDelete = (TextView) dialog.findViewById(R.id.dialog_btn_delete);
        btnDelete.setText(activity.getString(R.string.delete).toUpperCase());
        btnDelete.setOnClickListener(view -> {
            // The action runs before the dialog closes, so anything it shows appears while the
            // dialog is still up.
            run.run();
            dialog.dismiss();
        });

        TextView content = (TextView) dialog.findViewById(R.id.dialog_content);
        content.setText(text);

        dialog.show();
    }

    /**
     * Shows the launch guide on the tile after the given position once layout has happened. Always
     * returns true.
     */
    private boolean showNextPopupAfterLayout(AppInfo item, int position) {
        activity.getWindow()
                .getDecorView()
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // The lookup returns null when that tile is not currently laid
                                // out. In that case no popup is built.
                                AppViewHolder holder = (AppViewHolder) recyclerView.findViewHolderForAdapterPosition(position + 1);
                                int recyclerViewHeight = recyclerView.getMeasuredHeight();
                                EsLog.d("onGlobalLayout", "recyclerView.getMeasuredHeight() = " + recyclerViewHeight);
                                if (recyclerViewHeight > 0) {
                                    if (holder != null && position + 1 < items.size()) {
                                        launchGuidePopup = createDownPopup(holder, items.get(position + 1), false);
                                    }
                                }
                                // Unlike showDarkGuideAfterLayout, this listener removes itself
                                // after the first layout pass whether or not a popup was created,
                                // so it never retries.
                                activity.getWindow()
                                        .getDecorView()
                                        .getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                            }
                        });
        return true;
    }

    /**
     * Wires the tile's click, long-click and menu handlers. The item and position are captured at
     * bind time, so a click acts on the position the tile had when it was last bound.
     */
    private void bindClickListeners(final AppViewHolder holder, final int position, final AppInfo item) {

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item instanceof AddAppItem) {
                    // The feedback-guide broadcast fires only on the first add-tile tap, because
                    // the record is written right after the check.
                    if (!EventTracker.hasRecord("show_add_plus_newuser_guide")) {
                        activity.sendBroadcast(new Intent("com.vbox.feedback.guide.should.show"));
                    }
                    EventTracker.record("show_add_plus_newuser_guide");
                    guidePending = false;
                    ReportService.reportEvent("addapp_plus_click");
                    TraceHelper.logEvent("addapp_plus_click");
                    CommonUtils.saveFeedback(false, "adplc");
                    ListAppActivity.start(activity, "addapp_dialog_from_add");
                } else if (item instanceof HotItem || item instanceof InstalledAppInfo) {
                    // Hot and installed apps launch only when the needed runtime is present.
                    // Otherwise an engine-install prompt is shown and the app is not launched.
                    EventTracker.record("show_launch_app_newuser_guide");
                    if (launchGuidePopup != null && launchGuidePopup.isShowing()) {
                        launchGuidePopup.dismiss();
                    }
                    if (listener != null) {
                        // With the engine plugin enabled, launch is allowed when either the 32-bit
                        // component exists or the runtime matches. Without it, only a matching
                        // runtime allows launch.
                        if(LibAppPluginOps.engineEnabled()){
                            if(!LibAppPluginOps.checkX32Exist() && !LibAppPluginOps.hasSameRuntime(item.getPackageName())){
                                AppUiUtils.promptInstallEngine(activity);
                                ReportService.reportEvent("64engine_show_guide");
                                // The tapped package and position are remembered for after the
                                // engine install, but only until the install-listen record exists.
                                // createDownPopup writes that record when it builds the portal
                                // popup.
                                if(!EventTracker.hasRecord("64apk_install_listen")){
                                   PrefsManager.getInstance().put("click_start_64apk_NAME",item.getPackageName());
                                   PrefsManager.getInstance().put("click_start_64apk_position",position);
                                }
                            }else {
                                listener.onLaunchItem(position, item);
                            }
                        }else{
                            if (!LibAppPluginOps.hasSameRuntime(item.getPackageName())){
                                AppUiUtils.promptInstallEngine(activity);
                                ReportService.reportEvent("64engine_show_guide");
                                if(!EventTracker.hasRecord("64apk_install_listen")){
                                    PrefsManager.getInstance().put("click_start_64apk_NAME",item.getPackageName());
                                    PrefsManager.getInstance().put("click_start_64apk_position",position);
                                }
                            }else {
                                listener.onLaunchItem(position, item);
                            }
                        }
                    }
                    // These steps run even when the listener is null or the launch was blocked.
                    // The next guide is requested in order: the add-plus guide if not yet
                    // recorded, otherwise the feedback guide if that is not yet recorded.
                    dismissPopups();
                    EventTracker.record("have_launched_app");
                    if (!EventTracker.hasRecord("show_add_plus_newuser_guide")) {
                        activity.sendBroadcast(new Intent("com.vbox.addplus.guide.should.show"));
                    } else if(!EventTracker.hasRecord("show_bottom_feedback_guide")){
                        activity.sendBroadcast(new Intent("com.vbox.feedback.guide.should.show"));
                    }
                } else if (item instanceof AppItem) {
                    // AppItem taps dispatch on type: 3 opens color selection, 4 opens the sticker
                    // module, and any other type selects or launches through the listener.
                    EventTracker.record("FIRST_SHOW_DARK_MNODULE");
                    dismissPopups();

                    AppItem colorItem = (AppItem) item;

                    if (colorItem.getType() == 3) {
                        ReportService.reportEvent("color_module_home_click");
                        FirebaseTracker.getInstance().logEvent("color_module_home_click");
                        SelectColorLaunchActivity.start(activity, "com.whatsapp");

                    } else if (colorItem.getType() == 4) {
                        ReportService.reportEvent("icon_magic_sticker_click");
                        FirebaseTracker.getInstance().logEvent("icon_magic_sticker_click");
                        StickerModuleActivity.start(activity, "com.whatsapp");
                        // The two assignments leave hidden false. With the notify below, the tile
                        // rebinds without its red guide dot.
                        colorItem.hidden = true;
                        colorItem.hidden = false;
                        PrefsManager.getInstance().put("KEY_SHOW_STICKER_GUIDE", false);
                        notifyItemChanged(position);

                    } else {
                        if (listener != null) {

                            // Pinned items are selected rather than launched, and the dark-module
                            // guide is marked done.
                            if (colorItem.pinned) {
                                listener.onSelectItem(position, item);
                                EventTracker.record("show_dark_skin_newuser_guide");
                                PrefsManager.getInstance().put("show_dark_module_guide", false);

                            } else {

                                // Unpinned mode items launch only when the runtime check for the
                                // fixed package literal passes, using the same engine rule as
                                // above. The guide is marked done only on a successful launch.
                                if(LibAppPluginOps.engineEnabled()){
                                    // engine plugin enabled
                                    if(LibAppPluginOps.checkX32Exist() || (LibAppPluginOps.hasSameRuntime("com.whatsapp"))) {
                                        listener.onLaunchItem(position, item);
                                        EventTracker.record("show_dark_skin_newuser_guide");
                                        PrefsManager.getInstance().put("show_dark_module_guide", false);
                                    }else{
                                        AppUiUtils.promptInstallEngine(activity);
                                    }
                                }else {
                                    // engine plugin not enabled
                                    if(LibAppPluginOps.hasSameRuntime("com.whatsapp")){
                                        listener.onLaunchItem(position, item);
                                        EventTracker.record("show_dark_skin_newuser_guide");
                                        PrefsManager.getInstance().put("show_dark_module_guide", false);
                                    }else{
                                        AppUiUtils.promptInstallEngine(activity);
                                    }
                                }

                            }
                        }
                    }

                } else if (item instanceof AdvertItem) {
                    // Advert taps open the advert dialog and report the package. If building the
                    // JSON fails, the report is skipped.
                    DialogUtils.getInstance().showAdvertDialog(activity, item.getPackageName());
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("pkg", item.getPackageName());
                        ReportService.reportEvent("advert_icon_click", jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (item instanceof HomeDataSource) {
                    // The privacy tile opens the privacy install screen.
                    activity.startActivity(new Intent(activity, PrivacyInstallActivity.class));
                    ReportService.reportEvent("privacy_icon_click");
                    FirebaseTracker.getInstance().logEvent("privacy_icon_click");
                } else {
                    // Remaining entries are selected through the listener. With no listener set,
                    // nothing happens and no guide events are recorded.
                    if (listener != null) {
                        EventTracker.record("show_launch_app_newuser_guide");
                        if (launchGuidePopup != null && launchGuidePopup.isShowing()) {
                            launchGuidePopup.dismiss();
                        }
                        listener.onSelectItem(position, item);
                        EventTracker.record("have_launched_app");
                        if (!EventTracker.hasRecord("show_add_plus_newuser_guide")) {
                            activity.sendBroadcast(new Intent("com.vbox.addplus.guide.should.show"));
                         }else if(!EventTracker.hasRecord("show_bottom_feedback_guide")){
                            activity.sendBroadcast(new Intent("com.vbox.feedback.guide.should.show"));
                        }
                    }
                }

            }

        };

        // The whole tile and the icon area share one click handler, so both behave the same.
        holder.itemView.setOnClickListener(clickListener);
        holder.iconArea.setOnClickListener(clickListener);

        // Long-pressing sets the hint counter to 2, which hides the long-click hint in later
        // more-menus. On itemView this listener is replaced by the drag listener set at the end of
        // onBindViewHolder, so it stays active only on the icon area.
        View.OnLongClickListener longListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                PrefsManager.getInstance().put("longclick_guide_show_times", 2);
                return true;
            }
        };

        holder.itemView.setOnLongClickListener(longListener);
        holder.iconArea.setOnLongClickListener(longListener);

        // The menu button opens the more-menu for the item and position captured at bind time.
        holder.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMorePopup(holder, position, item);
            }
        });

    }

    /**
     * Builds and shows the per-tile more-menu with shortcut and delete actions. The menu-click
     * event is reported before the add-tile check, so it is counted even though the add tile gets
     * no popup.
     */
    private void showMorePopup(AppViewHolder holder, final int position, final AppInfo item) {
        ReportService.reportEvent("appicon_more_click");
        if (item instanceof AddAppItem) {
            return;
        }
        final PopupWindow popupWindow = new PopupWindow(activity);

        View view = View.inflate(activity, R.layout.popupwindow_app, null);

        popupWindow.setContentView(view);

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setTouchable(true);
        // Focusable plus outside-touchable lets a tap outside the popup dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Elevation is only available from API 21, so older devices show the popup flat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setElevation(25.0f);
        }

        TextView btnShortcut = (TextView) view.findViewById(R.id.item_shortcut);
        TextView btnUnistall = (TextView) view.findViewById(R.id.item_delete);
        TextView guide = (TextView) view.findViewById(R.id.item_longclick_guide);
        ImageView shortGuide = (ImageView) view.findViewById(R.id.item_short_guide);

        TextView btnStartApp = (TextView) view.findViewById(R.id.item_phone_action);
        btnStartApp.setVisibility(View.GONE);

        // The long-click hint shows on the first two menu opens (counter 0 and 1), each
        // incrementing the stored counter. From 2 on it stays hidden.
        int showTimes = PrefsManager.getInstance().getInt("longclick_guide_show_times", 0);
        if (showTimes < 2) {
            guide.setVisibility(View.VISIBLE);
            PrefsManager.getInstance().put("longclick_guide_show_times", showTimes + 1);
        } else {
            guide.setVisibility(View.GONE);
        }

        if (ShowGuideManager.getInstance().isCurrentGuide(AppConstants.CREATE_SHORTCUT_NAME)) {
            SharedPreferences createShortcutPrefs = activity.getSharedPreferences("showguide_result", activity.MODE_PRIVATE);
            String shortcutName = createShortcutPrefs.getString("shortcut_name", "");
            if (!TextUtils.isEmpty(shortcutName) && shortcutName.equals(item.getPackageName())) {
                shortGuide.setVisibility(View.VISIBLE);
            }
        }
        PackageUtils.queryInstallStyle(activity, item.getPackageName());

        int flag = item.getInstallFlags();

        // The clone bit is checked first, so a clone keeps the shortcut button even if it is a
        // hot, installed or advert entry. Those entries without the bit get "delete" and lose the
        // shortcut button.
        boolean isclone = BitUtils.hasFlag(flag, 32);
        if (isclone) {
            btnUnistall.setText(R.string.remove_shortcut);
        } else if ((item instanceof HotItem) || (item instanceof InstalledAppInfo) || (item instanceof AdvertItem)) {
            btnUnistall.setText(R.string.delete);
            btnShortcut.setVisibility(View.GONE);
        } else {
            btnUnistall.setText(R.string.remove_from_parallel);
        }

        // AppItem tiles cannot be deleted from this menu, and the long-click hint is hidden for
        // them.
        if (item instanceof AppItem) {
            btnUnistall.setVisibility(View.GONE);
            guide.setVisibility(View.GONE);
        }

        // Advances the create-shortcut guide before calling the listener. If this package is the
        // one the guide pointed at, it records the guide as done and rebinds the tile to hide its
        // hint.
        btnShortcut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                ShowGuideManager.getInstance().advanceGuideWithList(AppConstants.CREATE_SHORTCUT_NAME, items);
                listener.onCreateShortcut(position, item);
                SharedPreferences createShortcutPrefs = activity.getSharedPreferences("showguide_result", activity.MODE_PRIVATE);
                String shortcutName = createShortcutPrefs.getString("shortcut_name", "");
                if (shortcutName.equals(item.getPackageName())) {
                    EventTracker.record("create_short_guide");
                    PrefsManager.getInstance().put("show_create_shortcut_guide", false);
                    notifyItemChanged(items.indexOf(item));
                }
                try {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("package_name", item.getPackageName());
                    ReportService.reportEvent("shortcut_add", jsonObj);
                    TraceHelper.logEvent("shortcut_add");
                    CommonUtils.saveFeedback(false, "shca");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        btnUnistall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                popupWindow.dismiss();
                String confirmMsg = activity.getString(R.string.uninstall_confirm_msg);
                if ((item instanceof HotItem) || (item instanceof InstalledAppInfo) || (item instanceof AdvertItem)) {
                    confirmMsg = activity.getString(R.string.uninstall_confirm_msg_recommend);
                    if (item instanceof AdvertItem) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("pkg", item.getPackageName());
                            ReportService.reportEvent("advert_icon_more_delete_click", jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Runs only when the user confirms. Adverts also go on the deleted-packages list.
                // The report branch uses the install flags read when the menu was built.
                showConfirmDialog(confirmMsg, () -> {
                    listener.onDeleteItem(position, item);
                    if (item instanceof AdvertItem) {
                        AdvertManager.getInstance().addDeletedPackage(item.getPackageName());
                        EventTracker.record("ADICON_SHOW_INHOME");
                    }
                    if (BitUtils.hasFlag(flag, 32)) {
                        try {
                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("eventValue", "delete");
                            jsonObj.put("package_name", item.getPackageName());
                            ReportService.reportEvent("shortcut_delete", jsonObj);
                            TraceHelper.logEvent("shortcut_delete");
                            CommonUtils.saveFeedback(false, "shcd");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("eventValue", "unistall");
                            jsonObj.put("package_name", item.getPackageName());
                            ReportService.reportEvent("uninstall_parallel", jsonObj);
                            TraceHelper.logEvent("uninstall_parallel");
                            CommonUtils.saveFeedback(false, "unp");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
                // This report fires as soon as the confirm dialog is shown, before the user
                // confirms or cancels.
                try {
                    String installStyle;
                    if (BitUtils.hasFlag(flag, 32)) {
                        installStyle = "clone";
                    } else {
                        installStyle = "ghost";
                    }
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("installstyle", installStyle);
                    ReportService.reportEvent("uninstall_double_alert", jsonObj);
                    TraceHelper.logEvent("uninstall_double_alert");
                    CommonUtils.saveFeedback(false, "unta");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Any exception from showing the popup is swallowed, and the menu simply does not appear.
        try {
            popupWindow.showAsDropDown(holder.menu);
        } catch (Exception e) {

        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }


    /**
     * Returns the live backing list; changes made to it need a notify call to reach the screen.
     */
    public List<AppInfo> getItems() {
        return items;
    }

    /**
     * Replaces the entry at position and rebinds that tile; List.set throws if the position is out
     * of range.
     */
    public void setItem(int position, AppInfo item) {
        items.set(position, item);
        notifyItemChanged(position);
    }

    public void setGuidePending() {
        guidePending = true;
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Adds or removes the advert entry, found by its fixed package name, then rebinds everything.
     * Showing appends at the end only when none is present, and hiding removes only when one is
     * found.
     */
    public void updateAdvert(AdvertItem item, boolean show) {
        // 1024 means no advert item is in the list
        int advertIndex = 1024;

        // If several entries match, the last one's index wins.
        for (int i = 0; i < items.size(); i++) {
            AppInfo info = items.get(i);
            if (info.getPackageName() != null && info.getPackageName().equals("com.muilte.advert")) {
                advertIndex = i;
            }
        }

        if (show) {
            if (advertIndex == 1024) {
                items.add(item);
            }
        } else {
            if (advertIndex != 1024) {
                items.remove(advertIndex);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Dismisses and clears the guide popups, but skips each step while the activity is finishing.
     */
    public void dismissPopups() {
        if (downPopup != null && !activity.isFinishing()) {
            downPopup.dismiss();
            downPopup = null;
        }
        if (launchGuidePopup != null && !activity.isFinishing()) {
            launchGuidePopup.dismiss();
            launchGuidePopup = null;
        }
        if (darkGuidePopup != null && !activity.isFinishing()) {
            darkGuidePopup.dismiss();
            launchGuidePopup = null;
        }
    }

    /**
     * Must be called when the screen goes away. It unregisters the receiver added in the
     * constructor, dismisses any guide popups that are showing, and cancels the animation and
     * dismiss runnables.
     */
    public void release() {
        if (guideReceiver != null) {
            activity.unregisterReceiver(guideReceiver);
        }

        if (activity != null) {
            if (darkGuidePopup != null) {
                if (darkGuidePopup.isShowing()) {
                    darkGuidePopup.dismiss();
                }
                darkGuidePopup = null;
            }
            if (launchGuidePopup != null) {
                if (launchGuidePopup.isShowing()) {
                    launchGuidePopup.dismiss();
                }
                launchGuidePopup = null;
            }
        }
        handler.removeCallbacks(animationRunnable);
        handler.removeCallbacks(dismissRunnable);
    }

    /**
     * Replays the add-tile animation every 2 s. It stops at round 3 when the add tile is alone and
     * at round 2 once other tiles exist. Stopping just means not posting again; removeCallbacks
     * clears anything still queued.
     */
    Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            if ((items.size() == 1) && (animationRound == 3)) {
                handler.removeCallbacks(animationRunnable);
            } else if ((items.size() > 1) && (animationRound == 2)) {
                handler.removeCallbacks(animationRunnable);
            } else if (animationRound <= 3) {
                addIconAnimation.stop();
                addIconAnimation.start();
                handler.postDelayed(this, 2000);
                animationRound++;
            }
        }
    };

    /**
     * Dismisses the current guide popup when run, without clearing the field.
     */
    Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (downPopup != null) {
                downPopup.dismiss();
            }
        }
    };

    /**
     * Caches the tile's subviews once per holder so onBindViewHolder can toggle them without
     * repeated lookups.
     */
    class AppViewHolder extends RecyclerView.ViewHolder {
        View iconArea;
        ImageView icon;
        ImageView darkIcon;
        ImageView label;
        TextView name;
        View menu;
        RelativeLayout iconBg;
        ImageView redPoint;
        RelativeLayout addIconContainer;
        LinearLayout addIconBg;
        ImageView shortGuide;
        ImageView iconRedGuide;

        AppViewHolder(View itemView) {
            super(itemView);
            iconArea = itemView.findViewById(R.id.item_app_icon_area);
            icon = (ImageView) itemView.findViewById(R.id.item_app_icon);
            darkIcon = (ImageView) itemView.findViewById(R.id.item_app_dark_icon);
            label = (ImageView) itemView.findViewById(R.id.item_app_label);
            name = (TextView) itemView.findViewById(R.id.item_app_name);
            menu = itemView.findViewById(R.id.item_app_menu);
            iconBg = itemView.findViewById(R.id.rl_app_icon_bg);
            redPoint = itemView.findViewById(R.id.item_app_redpoint);
            addIconContainer = itemView.findViewById(R.id.item_app_add_icon_animation);
            addIconBg = itemView.findViewById(R.id.item_app_add_icon_animation_bg);
            shortGuide = itemView.findViewById(R.id.item_creat_short_guide);
            iconRedGuide = itemView.findViewById(R.id.item_app_icon_red_guide);
        }
    }

    /**
     * Builds the guide bubble for a tile, replacing any earlier one, and shows it under the tile
     * when the activity is alive and the tile is at least partly on screen. The close button
     * records which guide was dismissed and moves the guide sequence on.
     */
    private PopupWindow createDownPopup(AppViewHolder holder, AppInfo item, boolean isPortal) {
        if (downPopup != null) {
            downPopup.dismiss();
            downPopup = null;
        }
        downPopup = new PopupWindow(activity);
        View contentView = View.inflate(activity, R.layout.layout_down_popwindow, null);
        RelativeLayout rlLayout = contentView.findViewById(R.id.rl_pop_bg);
        TextView textView = contentView.findViewById(R.id.tv_guide_text);

        // The portal variant writes the install-listen record, which stops click handlers from
        // saving the pending package and position again.
        if(isPortal){
            if(!EventTracker.hasRecord("64apk_install_listen")){
                EventTracker.record("64apk_install_listen");
            }
            textView.setText(R.string.click_to_start_app);
        }else {
            // A pending default-launch request takes priority and is used up here. Otherwise Dark
            // Mode and Gold Mode tiles get their own texts and everything else gets the generic
            // open text.
            if(defaultLaunchGuide){
                defaultLaunchGuide = false;
                textView.setText(activity.getResources().getString(R.string.click_to_open_vapps));
            }else{
                if(item.getName().equals("Dark Mode")) {
                    textView.setText(activity.getResources().getString(R.string.dark_module_experience));
                }else if(item.getName().equals("Gold Mode")){
                    textView.setText(R.string.gold_module_experience);
                }else{
                    textView.setText(activity.getResources().getString(R.string.click_to_open_vapps));
                }
            }
        }

        downPopup.setContentView(contentView);
        downPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        downPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        downPopup.setBackgroundDrawable(new BitmapDrawable());
        ImageView close = contentView.findViewById(R.id.iv_close);
        // Records the dismissed guide by item type. Closing a plain app guide also requests the
        // add-plus or feedback guide, following the same order as a tile tap.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downPopup.dismiss();
                if(item instanceof AddAppItem){
                    activity.sendBroadcast(new Intent("com.vbox.feedback.guide.should.show"));
                    EventTracker.record("show_add_plus_newuser_guide");
                }else if(item instanceof AppItem){
                    EventTracker.record("show_dark_skin_newuser_guide");
                    PrefsManager.getInstance().put("show_dark_module_guide",false);
                }else {
                    EventTracker.record("show_launch_app_newuser_guide");
                    if (!EventTracker.hasRecord("show_add_plus_newuser_guide")) {
                        activity.sendBroadcast(new Intent("com.vbox.addplus.guide.should.show"));
                    }else if(!EventTracker.hasRecord("show_bottom_feedback_guide")){
                        activity.sendBroadcast(new Intent("com.vbox.feedback.guide.should.show"));
                    }
                }
                // Advances whichever guide is current, passing the live list so the manager can
                // decide the next guide from it.
                String guideName = ShowGuideManager.getInstance().getCurrentGuide();
                ShowGuideManager.getInstance().advanceGuideWithList(guideName, items);
            }
        });

        View anchor = holder.itemView;
        Rect offsetViewBounds = new Rect();
        offsetViewBounds.top = 0;
        // getLocalVisibleRect returns false when no part of the tile is on screen, and then the
        // popup is built but not shown.
        boolean offsetViewIsVisible = anchor.getLocalVisibleRect(offsetViewBounds);
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && anchor != null && offsetViewIsVisible) {
            // The side check only picks the bubble background; both cases anchor the popup at the
            // tile's bottom-left with no offset.
            if (AppUiUtils.isPopupOnRight(anchor, downPopup.getContentView())) {
                rlLayout.setBackgroundResource(R.drawable.popup_right);
                try {
                    downPopup.showAsDropDown(anchor, 0, 0);
                } catch (Exception e) {

                }
            } else {
                rlLayout.setBackgroundResource(R.drawable.popup_up);
                try {
                    downPopup.showAsDropDown(anchor, 0, 0);
                } catch (Exception e) {

                }
            }
        }

        // The popup is returned and stored even when it was not shown, so callers and
        // dismissPopups still see it.
        return downPopup;
    }

    /**
     * Drag handler attached to a tile when a long-press starts a drag.
     */
    class DragListener implements View.OnDragListener {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch (event.getAction()) {
                // Returning false at drag start reports that this view does not accept the drag.
                case DragEvent.ACTION_DRAG_STARTED:
                    return false;
                case DragEvent.ACTION_DRAG_ENTERED:
                    // Entering and leaving the tile invalidates it so it redraws.
                    v.invalidate();
                    return true;
                case DragEvent.ACTION_DRAG_LOCATION:
                    return true;
                case DragEvent.ACTION_DRAG_EXITED:
                    v.invalidate();
                    return true;
                case DragEvent.ACTION_DROP:
                    // reads the dropped data; the values are not used
                    ClipData.Item mItem = event.getClipData().getItemAt(0);
                    String mOut = event.getClipData().getItemAt(1).getText().toString();
                    int int_in = Integer.valueOf(mOut).intValue();
                    String str_in = mItem.getText().toString();
                    int int_out = (Integer) v.getTag();
                    return true;

                case DragEvent.ACTION_DRAG_ENDED:
                    // When the drag ends, every tile is rebound.
                    notifyDataSetChanged();
                    return false;

                default:
                    // Any other drag action shows a long toast with a fixed message and is not
                    // handled.
                    Toast.makeText(activity, "未知手势", Toast.LENGTH_LONG).show();
                    return false;
            }
        }
    }
}
