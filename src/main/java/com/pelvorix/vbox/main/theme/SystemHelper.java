/*
 * Recolours the hosted activity's home screen (status bar, toolbar, tabs, action-mode bar, search
 * holder and pager pages) according to the string mode in WhatsAppHook.themeMode. The main path is
 * applyTheme: it caches the pager, registers this object as the pager's layout listener, and
 * recolours any pages already cached. It then posts delayed passes for the menu search item, the
 * instruction badge and fab, and the tab colours, and registers a decor-view global layout
 * listener that reapplies the status bar, title bar and action-mode colours. Pager pages collect
 * in pagerChildren across layouts and are recoloured together by applyPagerColors. onStop cancels
 * the pending refresh, detaches the pager listener and empties that cache.
 */
package com.pelvorix.vbox.main.theme;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvorix.vbox.assistant.AppHook;
import com.pelvorix.vbox.assistant.DrawableTintHelper;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Theme for one hosted activity. It registers itself as the pager's layout listener, so every
 * pager layout caches any new pager pages and recolours them; onStop empties the cache.
 */
public class SystemHelper extends ActivityTheme implements View.OnLayoutChangeListener {
    /**
     * Log tag shared by applyTabColors, applyTabsLater and the decor-view global layout listener.
     */
    private String tag = "WAHomeActivityp";


    /**
     * Fixed colour parsed once per instance; applyBaseColors uses it for the status bar, toolbar
     * and tabs backgrounds.
     */
    final int primaryColor = Color.parseColor("#285C56");
    /**
     * Assigned in applyTheme. onLayoutChange compares against it to act only on pager layouts, and
     * onStop uses it to detach this listener.
     */
    private ViewGroup pager;
    /**
     * Cache of pager pages to recolour. onLayoutChange adds a page only when contains() is false,
     * so no page appears twice, and pages with the camera_coordinator id are never added. onStop
     * clears it.
     */
    private List<View> pagerChildren = new ArrayList<>();
    /**
     * Chooses between fixDarkMode's two paths. It stays false until the one-shot pager listener
     * registered there sees its first layout; after that, fixDarkMode recolours pages immediately.
     */
    private boolean childrenFixed;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * this object. Only refreshRunnable goes through it, which lets onStop remove that post. The
     * other delayed posts use their own Handler instances and are not removed there.
     */
    private Handler handler = new Handler();

    /**
     * Kept as one named instance so that handler.removeCallbacks in onStop can match the post made
     * in applyTheme.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            applyInstructionColors(activity);
        }
    };

    /**
     * ActivityTheme keeps the activity; every method here reads it through the inherited activity
     * field.
     */
    public SystemHelper(AppHook configure, Activity activity) {
        super(configure, activity);
        childrenFixed = false;
    }


    /**
     * Styles the search holder on each of its layouts and probes the pager when the mode is
     * anything but "day". If the holder is absent, only the final probe runs.
     */
    private void setupSearchBar() {


        EsLog.d("titleBar", "ontouch run");
        // resolveId turns a resource entry name into an id for this activity. The result feeds
        // findViewById, which returns null when no view has that id.
        final int resourceId_search_holder = ActivityTheme.resolveId(activity, "search_holder");

        final ViewGroup searchHolder = (ViewGroup) activity.findViewById(resourceId_search_holder);

        if (searchHolder == null) {

        } else {
            EsLog.d("titleBar", "search is not null ");
            // Colours are reapplied on every layout of the holder, so they hold after the holder
            // is rebuilt. Each pass also sets a new touch listener on search_back, replacing the
            // previous one instead of stacking it.
            searchHolder.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                    // Only "day" and "color" change the holder background; every other mode leaves
                    // it as it is.
                    if (WhatsAppHook.themeMode.equals("day")) {
                        searchHolder.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    } else if (WhatsAppHook.themeMode.equals("color")) {
                        EsLog.d("titleBar", "search color is " + ViewUtils.sCardColor);
                        searchHolder.setBackgroundColor(Color.parseColor("#008CEF"));
                    }
                    final int resourceId_search_src_text = ActivityTheme.resolveId(activity, "search_src_text");

                    final View srcText = searchHolder.findViewById(resourceId_search_src_text);
                    EsLog.d("titleBar", "view is == " + srcText);

                    // Text colour by mode: "day" gives black text, "gold" gives ViewUtils.GOLD,
                    // and every other mode gives white text with a grey hint.
                    if (srcText instanceof EditText) {
                        EsLog.d("titleBar", "module is == " + WhatsAppHook.themeMode);
                        if (WhatsAppHook.themeMode.equals("day")) {
                            ((EditText) srcText).setTextColor(Color.parseColor("#000000"));
                        } else if (WhatsAppHook.themeMode.equals("gold")) {
                            ((EditText) srcText).setTextColor(ViewUtils.GOLD);
                        } else {
                            ((EditText) srcText).setTextColor(Color.parseColor("#FFFFFF"));
                            ((EditText) srcText).setHintTextColor(Color.parseColor("#A9A9A9"));

                        }
                    }
                    int searchBackId = ActivityTheme.resolveId(activity, "search_back");

                    View searchBack = activity.findViewById(searchBackId);

                    if (searchBack == null) {

                    } else {
                        // Returning false leaves the event unconsumed, so the back view's own
                        // click handling still runs after the probe.
                        searchBack.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                    //点击搜索后退
                                    if (!WhatsAppHook.themeMode.equals("day")) {
                                        probePager();
                                    }
                                }

                                return false;
                            }
                        });
                    }
                }
            });

        }

        // Probes once at setup as well, independent of any touch, and again skips "day".
        if (!WhatsAppHook.themeMode.equals("day")) {
            probePager();
        }


    }


    @Override
    public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
        // When the pager has 3 pages and one has the camera_coordinator id, the first layout
        // caches 2 pages. A later layout with the same pages adds none but recolours both again.
        if (view == pager) {
            // Every pager layout adds the pages that are not cached yet, so pages created later
            // are recoloured too. Pages the pager has since removed stay cached until onStop.
            if (pager.getChildCount() > 0) {
                final int count = pager.getChildCount();
                final int resourceId_camera_coordinator = ActivityTheme.resolveId(activity, "camera_coordinator");

                for (int j = 0; j < count; j++) {
                    final View pagerChild = pager.getChildAt(j);
                    if (pagerChild.getId() == resourceId_camera_coordinator || pagerChildren.contains(pagerChild)) {
                        continue;
                    }
                    pagerChildren.add(pagerChild);
                }
            }
            for (View child : pagerChildren) {
                // The cast requires every cached page to be a ViewGroup; any other view type would
                // throw ClassCastException here.
                applyPagerColors((ViewGroup) child);
            }
        }
    }


    /**
     * Colours the toolbar and tabs with one text colour: ViewUtils.GOLD in "gold" and white in
     * every other mode, including "night". In the toolbar only TextViews are coloured, while in
     * the tabs ImageViews are tinted as well.
     */
    private void applyTabColors(final Activity activity) {
        int textColor = Color.parseColor("#ffffff");
        if (WhatsAppHook.themeMode.equals("gold")) {
            textColor = ViewUtils.GOLD;
        } else if (WhatsAppHook.themeMode.equals("night")) {
        } else {
        }


        int resourceId_toolbar = ActivityTheme.resolveId(activity, "toolbar");
        final ViewGroup toolbar = (ViewGroup) activity.findViewById(resourceId_toolbar);
        if (toolbar == null) {
        } else {
            //判断字体的颜色
            applyToolbarBackground(toolbar);
            // Each descendant TextView gets both its text colour and a background tint of the same
            // value.
            List<View> tabNames = ViewUtils.getAllDescendants(toolbar);
            for (int j = 0; j < tabNames.size(); j++) {
                View child = tabNames.get(j);
                if (child instanceof TextView) {
                    ((TextView) child).setTextColor(textColor);
                    DrawableTintHelper.setBackgroundTint(child, textColor);
                } else if (child instanceof ImageView) {
                }
            }

        }

        int resourceId_tabs = ActivityTheme.resolveId(activity, "tabs");
        final ViewGroup tabs = (ViewGroup) activity.findViewById(resourceId_tabs);
        if (tabs == null) {
        } else {
            //水平滑动调
            applyToolbarBackground(tabs);

            // The colour is copied into a final local so the anonymous listener can capture it.
            final int tabColor = textColor;
            // Until onStop, this listener re-tints every tab descendant on each layout pass of the
            // tree, so tab views created after this call are coloured too.
            addGlobalLayoutListener(tabs, new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    EsLog.e(tag, "tabView onGlobalLayout change");
                    if (tabs != null) {
                        List<View> tabNames = ViewUtils.getAllDescendants(tabs);
                        for (int j = 0; j < tabNames.size(); j++) {
                            View child = tabNames.get(j);
                            if (child instanceof TextView) {
                                ((TextView) child).setTextColor(tabColor);
                                DrawableTintHelper.setBackgroundTint(child, tabColor);
                            } else if (child instanceof ImageView) {
                                DrawableTintHelper.setImageTint((ImageView) child, tabColor);
                            }
                        }
                    }
                }
            });

            // A pass right away colours tabs that are already laid out, without waiting for the
            // next global layout.
            if (tabs != null) {
                List<View> tabNames = ViewUtils.getAllDescendants(tabs);
                for (int j = 0; j < tabNames.size(); j++) {
                    View child = tabNames.get(j);
                    if (child instanceof TextView) {
                        ((TextView) child).setTextColor(textColor);
                        DrawableTintHelper.setBackgroundTint(child, textColor);
                    } else if (child instanceof ImageView) {
                        DrawableTintHelper.setImageTint((ImageView) child, textColor);
                    }
                }
            }
        }


    }

    /**
     * Picks badge and arrow colours by mode. "day" and unknown modes keep the two defaults,
     * "night" and "gold" share CARD_BACKGROUND and GRAY_TEXT, and "color" uses sCardColor for
     * both. It then handles the fab.
     */
    private void applyInstructionColors(Activity activity) {
        int getBadgeColor = Color.parseColor("#FFFFFF");
        int getArrowColor = Color.parseColor("#FF27B4BE");

        if (WhatsAppHook.themeMode.equals("night")) {
            getBadgeColor = ViewUtils.CARD_BACKGROUND;
            getArrowColor = ViewUtils.GRAY_TEXT;

        } else if (WhatsAppHook.themeMode.equals("gold")) {
            getBadgeColor = ViewUtils.CARD_BACKGROUND;
            getArrowColor = ViewUtils.GRAY_TEXT;

        } else if (WhatsAppHook.themeMode.equals("color")) {
            getBadgeColor = ViewUtils.sCardColor;
            getArrowColor = getBadgeColor;
        } else {
        }


        int resourceId_instruction_badge = ActivityTheme.resolveId(activity, "instruction_badge");
        View instruction_badge = activity.findViewById(resourceId_instruction_badge);
        EsLog.e("instruction_badge", " badge:" + instruction_badge);
        if (instruction_badge != null) {
            ((View) instruction_badge).setBackgroundColor(getBadgeColor);
        }
        // tintImageView comes from ActivityTheme and handles the arrow view by name.
        tintImageView(activity, "instruction_arrow", getArrowColor);


        int resourceId_fab = ActivityTheme.resolveId(activity, "fab");
        final View fab = activity.findViewById(resourceId_fab);
        if (fab == null) {

        } else {

            // When firstText is "share", the fab is never tinted; it is clicked programmatically
            // only if flagOne is also set. Otherwise it is tinted per mode, and modes other than
            // the four named ones leave it unchanged.
            if (WhatsAppHook.firstText.equals("share")) {
                if (WhatsAppHook.flagOne) {


                    fab.performClick();
                }
            } else {
                if (WhatsAppHook.themeMode.equals("gold")) {
                    DrawableTintHelper.setBackgroundTint(fab, ViewUtils.DARK_BACKGROUND);
                } else if (WhatsAppHook.themeMode.equals("night")) {
                    DrawableTintHelper.setBackgroundTint(fab, ViewUtils.GRAY_TEXT);
                } else if (WhatsAppHook.themeMode.equals("day")) {
                    DrawableTintHelper.setBackgroundTint(fab, Color.parseColor("#00C762"));
                } else if (WhatsAppHook.themeMode.equals("color")) {
                    DrawableTintHelper.setBackgroundTint(fab, ViewUtils.sCardColor);
                }

            }
        }
    }

    /**
     * Runs from the 500 ms post in applyTheme. If the menu item is not present at that moment, it
     * returns and does not retry.
     */
    private void setupMenuSearch() {

        int resourceId_menuitem_search = ActivityTheme.resolveId(activity, "menuitem_search");
        View menuitem_search = activity.findViewById(resourceId_menuitem_search);
        if (menuitem_search == null) {

            return;
        }
        // The listener reads the action and returns false, so touches pass through to the item's
        // normal handling.
        menuitem_search.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                motionEvent.getAction();
                return false;
            }
        });


    }

    private void probePager() {
        // Resolves the pager id through getIdentifier against a fixed package name, unlike the
        // resolveId lookups used elsewhere.
        int pagerResId = activity.getResources().getIdentifier("pager", "id", "com.whatsapp");

        ViewGroup pagerGroup = (ViewGroup) activity.findViewById(pagerResId);
        if (pagerGroup == null) {
        } else {

        }
    }

    /**
     * Entry point for styling. It calls super.applyTheme first, then wires the pager and schedules
     * delayed passes so views inflated shortly afterwards are styled too.
     */
    @Override
    public void applyTheme() {
        super.applyTheme();


        EsLog.e("darkmodule", "WAHomeActivityp onResumeAfter and dark module is " + WhatsAppHook.themeMode);
        final int pagerRes = ActivityTheme.resolveId(activity, "pager");
        // The layout must contain a view named pager, because the result is dereferenced here
        // without a null check.
        pager = (ViewGroup) activity.findViewById(pagerRes);
        pager.addOnLayoutChangeListener(this);
        // Cached pages are recoloured at once. After onStop the cache is empty, so this does work
        // only when applyTheme runs again before a stop.
        if (pagerChildren.size() != 0) {
            for (View child : pagerChildren) {
                applyPagerColors((ViewGroup) child);
            }
        }

        // After 500 ms the menu search listener is attached; this post is not cancelled by onStop.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setupMenuSearch();
            }
        }, 500);


        //刷新
        handler.postDelayed(refreshRunnable, 500);

        // Registers a decor-view global layout listener that reapplies bar colours on each layout
        // pass.
        watchGlobalLayout(activity);

        // Tab colours are applied after 1000 ms, later than the other posts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                applyTabColors(activity);
            }
        }, 1000);


    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Applies the toolbar background and colours the action-mode bar and search holder. Images in
     * the action-mode bar are white except in "gold", while the search text and icon are white in
     * every mode.
     */
    private void applyTitleBarColors(Activity activity) {
        Resources res = activity.getResources();
        // These ids come from getIdentifier against a fixed package name, while action_mode_bar
        // goes through resolveId.
        int toolbarRes = res.getIdentifier("toolbar", "id", "com.whatsapp");

        int tabRes = res.getIdentifier("tabs", "id", "com.whatsapp");
        int searchHolderRes = res.getIdentifier("search_holder", "id", "com.whatsapp");
        int searchModeRes = ActivityTheme.resolveId(activity, "action_mode_bar");

        final ViewGroup toolbar = (ViewGroup) activity.findViewById(toolbarRes);

        final ViewGroup tabs = (ViewGroup) activity.findViewById(tabRes);

        final ViewGroup actionModeBar = (ViewGroup) activity.findViewById(searchModeRes);

        EsLog.e("changeTitleBarBg", "title bar:" + toolbar);
        EsLog.e("changeTitleBarBg", "actionModeBar is == " + actionModeBar);

        if (toolbar != null) {
            applyToolbarBackground(toolbar);
        }
        int appearance = Color.parseColor("#FFFFFF");
        if (WhatsAppHook.themeMode.equals("gold")) {
            appearance = ViewUtils.GOLD;
        }
        if (actionModeBar == null) {
        } else {
            List<View> tabNames = ViewUtils.getAllDescendants(actionModeBar);
            for (int j = 0; j < tabNames.size(); j++) {
                final View child = tabNames.get(j);
                if (child instanceof TextView) {
                    // applyTextColor comes from ActivityTheme and chooses the text colour itself,
                    // so the appearance value applies only to ImageViews.
                    applyTextColor((TextView) child);
                } else if (child instanceof ImageView) {
                    DrawableTintHelper.setImageTint((ImageView) child, appearance);
                }


            }
        }


        final ViewGroup searchHolder = (ViewGroup) activity.findViewById(searchHolderRes);

        if (searchHolder == null) {
        } else {
            applyToolbarBackground(searchHolder);


            int srcText = res.getIdentifier("search_src_text", "id", "com.whatsapp");
            View view = searchHolder.findViewById(srcText);
            if (view instanceof EditText) {
                ((EditText) view).setTextColor(Color.parseColor("#FFFFFF"));
                ((EditText) view).setHintTextColor(Color.parseColor("#A9A9A9"));

            }


            int resourceId_search_mag_icon = ActivityTheme.resolveId(activity, "search_mag_icon");

            final View searchIcon = searchHolder.findViewById(resourceId_search_mag_icon);
            if (searchIcon != null) {

                // The icon is tinted after a 1000 ms delay rather than right away.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The cast requires the search_mag_icon view to be an ImageView.
                        DrawableTintHelper.setImageTint((ImageView) searchIcon, Color.parseColor("#FFFFFF"));
                    }
                }, 1000);
            }
        }

    }


    /**
     * Sets the primary colour on the status bar, toolbar and tabs, then recolours pager pages:
     * text grey, images untouched, every other descendant with a white background.
     */
    private void applyBaseColors(Activity activity) {
        // Window.setStatusBarColor exists only from Lollipop, so older releases skip the status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(primaryColor);
        }

        int pagerResId = activity.getResources().getIdentifier("pager", "id", activity.getPackageName());

        Resources res = activity.getResources();
        int toolbarRes = res.getIdentifier("toolbar", "id", "com.whatsapp");
        int tabRes = res.getIdentifier("tabs", "id", "com.whatsapp");
        ViewGroup toolBar = (ViewGroup) activity.findViewById(toolbarRes);
        // Toolbar and tabs are dereferenced without null checks, so both views must exist in the
        // layout.
        toolBar.setBackgroundColor(primaryColor);
        ViewGroup tabs = (ViewGroup) activity.findViewById(tabRes);
        tabs.setBackgroundColor(primaryColor);


        ViewGroup pagerGroup = (ViewGroup) activity.findViewById(pagerResId);
        if (pagerGroup == null) {
            return;
        }


        for (int i = 0; i < pagerGroup.getChildCount(); i++) {
            final View pagerChild = pagerGroup.getChildAt(i);
            // Each page must carry a resource id with an entry name, because getResourceEntryName
            // throws Resources.NotFoundException otherwise.
            String pagerChildName = pagerChild.getResources().getResourceEntryName(pagerChild.getId());
            if ("camera_coordinator".equals(pagerChildName)) {
                continue;
            }
            List<View> children = ViewUtils.getAllDescendants(pagerChild);
            for (View child : children) {
                if (child instanceof TextView) {
                    TextView tv = (TextView) child;
                    tv.setTextColor(Color.parseColor("#969596"));
                } else if (child instanceof ImageView) {
                } else {
                    child.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }
            }
        }

    }

    /**
     * Applies a dark scheme along one of two paths chosen by childrenFixed. On the first call it
     * defers the page colouring to a one-shot pager layout listener. Once that listener has run,
     * later calls recolour the pages immediately. Two calls before any pager layout register two
     * separate listeners, and both run.
     */
    private void fixDarkMode(final Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ViewUtils.CARD_BACKGROUND);
        }

        int pagerResId = activity.getResources().getIdentifier("pager", "id", activity.getPackageName());

        Resources res = activity.getResources();
        int toolbarRes = res.getIdentifier("toolbar", "id", "com.whatsapp");
        int tabRes = res.getIdentifier("tabs", "id", "com.whatsapp");

        // The title bar is styled here on both paths, and the one-shot listener styles it again
        // after recolouring the pages.
        applyTitleBarColors(activity);
        final ViewGroup pagerGroup = (ViewGroup) activity.findViewById(pagerResId);
        if (pagerGroup == null) {
            return;
        }

        // For each descendant, the first matching branch wins. TextViews get white text, views
        // with the contact_row_container id get the dark background, status_indicator or
        // action_icon images are tinted grey, and ListViews get the dark background.
        if (childrenFixed) {

            final int resourceId_listView = ActivityTheme.resolveId(this.activity, "contact_row_container");
            final int resourceId_title = ActivityTheme.resolveId(this.activity, "status_indicator");
            final int resourceId_subtitle = ActivityTheme.resolveId(this.activity, "action_icon");
            for (int i = 0; i < pagerGroup.getChildCount(); i++) {
                final View pagerChild = pagerGroup.getChildAt(i);
                final String pagerChildName = pagerChild.getResources().getResourceEntryName(pagerChild.getId());

                EsLog.e("fixDarkModle", " onRequestLayout pagerChild :" + pagerChild);

                if ("camera_coordinator".equals(pagerChildName)) {
                    continue;
                }
                pagerChild.setBackgroundColor(ViewUtils.DARK_BACKGROUND);
                List<View> children = ViewUtils.getAllDescendants(pagerChild);
                for (View child : children) {
                    EsLog.e("fixDarkModle", " child :" + child);
                    if (child instanceof TextView) {
                        TextView tv = (TextView) child;
                        tv.setTextColor(Color.parseColor("#FFFFFF"));
                    } else if (child.getId() == resourceId_listView) {
                        child.setBackgroundColor(ViewUtils.DARK_BACKGROUND);
                    } else if (child instanceof ImageView && (child.getId() == resourceId_title || child.getId() == resourceId_subtitle)) {
                        DrawableTintHelper.setImageTint((ImageView) child, ViewUtils.GRAY_TEXT);
                    } else if (child instanceof ListView) {
                        child.setBackgroundColor(ViewUtils.DARK_BACKGROUND);
                        child.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                                if (view instanceof ListView) {
                                }
                            }
                        });
                    }
                }
            }
        }

        if (!childrenFixed) {
            pagerGroup.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                    // The flag is set before the recolour, so any later fixDarkMode call takes the
                    // immediate path.
                    childrenFixed = true;

                    final int resourceId_listView = ActivityTheme.resolveId(SystemHelper.this.activity, "contact_row_container");
                    final int resourceId_title = ActivityTheme.resolveId(SystemHelper.this.activity, "status_indicator");
                    final int resourceId_subtitle = ActivityTheme.resolveId(SystemHelper.this.activity, "action_icon");
                    EsLog.e("fixDarkModle", " pager child count :" + pagerGroup.getChildCount());
                    for (int j = 0; j < pagerGroup.getChildCount(); j++) {
                        final View pagerChild = pagerGroup.getChildAt(j);
                        final String pagerChildName = pagerChild.getResources().getResourceEntryName(pagerChild.getId());

                        EsLog.e("fixDarkModle", " onRequestLayout pagerChild :" + pagerChild);

                        if ("camera_coordinator".equals(pagerChildName)) {
                            continue;
                        }
                        pagerChild.setBackgroundColor(ViewUtils.DARK_BACKGROUND);
                        List<View> children = ViewUtils.getAllDescendants(pagerChild);
                        int childSum = children.size();
                        EsLog.e("fixDarkModle", "pager child i :" + j + " sum:" + childSum);
                        for (View child : children) {
                            EsLog.e("fixDarkModle", "pager child  :" + child);
                            if (child instanceof TextView) {
                                TextView tv = (TextView) child;
                                tv.setTextColor(Color.parseColor("#FFFFFF"));
                            } else if (child.getId() == resourceId_listView) {
                                child.setBackgroundColor(ViewUtils.DARK_BACKGROUND);
                            } else if (child instanceof ImageView && (child.getId() == resourceId_title || child.getId() == resourceId_subtitle)) {
                                DrawableTintHelper.setImageTint((ImageView) child, ViewUtils.GRAY_TEXT);
                            } else if (child instanceof ListView) {
                                child.setBackgroundColor(ViewUtils.DARK_BACKGROUND);
                                child.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                                    @Override
                                    public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                                        if (view instanceof ListView) {
                                        }
                                    }
                                });
                            }
                        }
                    }
                    applyTitleBarColors(activity);
                    // Removing this anonymous listener from inside its own callback makes it run
                    // only once.
                    pagerGroup.removeOnLayoutChangeListener(this);
                }
            });
        }


        EsLog.e("fixDarkModle", " pager child count :" + pagerGroup.getChildCount());
    }

    /**
     * Styles the title bar now and gives the tabs the toolbar background 300 ms later. It runs
     * from the decor-view global layout listener, so each global layout posts another delayed
     * runnable.
     */
    private void applyTabsLater(final Activity activity) {
        applyTitleBarColors(activity);
        final int resId = ActivityTheme.resolveId(activity, "tabs");
        EsLog.d(tag, "tabid is == " + resId);

        final ViewGroup scrollView = (ViewGroup) activity.findViewById(resId);
        EsLog.d(tag, "scrollView is == " + scrollView);

        if (scrollView != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    applyToolbarBackground(scrollView);
                }
            }, 300);
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();

    }

    /**
     * The listener is attached to the decor view, so any layout in the window reapplies the status
     * bar, the title bar, the delayed tab background and the action-mode bar background.
     */
    private void watchGlobalLayout(final Activity activity) {
        final Window window = activity.getWindow();
        final View decorView = window.getDecorView();
        ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener =
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // applyStatusBarColor is inherited and is called only on Lollipop and
                        // later.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            applyStatusBarColor();
                        }
                        applyTabsLater(activity);
                        EsLog.d(tag, "onGlobalLayout is change");
                        final int resIds_search_mode2 = ActivityTheme.resolveId(activity, "action_mode_bar");
                        EsLog.d(tag, "toolbar id is == " + resIds_search_mode2);
                        final ViewGroup actionbar = (ViewGroup) activity.findViewById(resIds_search_mode2);
                        EsLog.d(tag, "actionbar is == " + actionbar);

                        if (actionbar == null) {
                        } else {
                            applyToolbarBackground(actionbar);
                        }
                    }
                };
        addGlobalLayoutListener(decorView, onGlobalLayoutListener);
    }

    /**
     * Order matters here: the pending refresh is cancelled so it cannot run after the stop, the
     * pager listener is detached, and the cache is cleared so a later applyTheme collects pages
     * afresh on the pager's next layout.
     */
    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacks(refreshRunnable);
        if (pager != null) {
            pager.removeOnLayoutChangeListener(this);
        }
        pagerChildren.clear();
    }

    /**
     * Returns the first ListView in the order ViewUtils.getAllDescendants yields, or null when
     * there is none. The cast holds because ListView is a ViewGroup.
     */
    private ViewGroup findListView(ViewGroup parent) {
        List<View> children = ViewUtils.getAllDescendants(parent);

        for (View child : children) {
            if (child instanceof ListView) {
                return (ViewGroup) child;
            }
        }
        return null;
    }

    /**
     * Recolours one pager page. The default colours are DARK_BACKGROUND and GRAY_TEXT, "day" uses
     * a fixed background with GRAY_TEXT, and "color" uses sBackgroundColor and sCardColor. A page
     * without a ListView only has its text recoloured.
     */
    private void applyPagerColors(ViewGroup pagerChild) {

        int backgroundColor = ViewUtils.DARK_BACKGROUND;
        int imageTintColor = ViewUtils.GRAY_TEXT;


        int resourceId_contact_photo = ActivityTheme.resolveId(activity, "contact_photo");
        int resourceId_banner_frame = ActivityTheme.resolveId(activity, "banner_image_frame");
        int resourceId_banner_photo = ActivityTheme.resolveId(activity, "banner_image");

        int resourceId_title = ActivityTheme.resolveId(activity, "title");

        if (WhatsAppHook.themeMode.equals("day")) {
            backgroundColor = Color.parseColor("#69B4AC");

        } else if (WhatsAppHook.themeMode.equals("color")) {
            backgroundColor = ViewUtils.sBackgroundColor;
            imageTintColor = ViewUtils.sCardColor;
        }


        // The page's ListView decides whether backgrounds and row icons are styled at all; without
        // one, the method returns right after the text pass.
        ViewGroup listView = findListView(pagerChild);

        if (listView == null) {
            List<View> children = ViewUtils.getAllDescendants(pagerChild);
            for (View child : children) {
                if (child instanceof TextView) {
                    TextView tv = (TextView) child;
                    applyTextColor(tv);
                }
            }
            return;
        }
        if (pagerChild == null) {
        } else {

            List<View> children = ViewUtils.getAllDescendants(pagerChild);
            for (View child : children) {
                if (child instanceof TextView) {
                    TextView tv = (TextView) child;
                    applyTextColor(tv);
                }
            }
        }

        // applyBackground comes from ActivityTheme and is applied to both the page and its list.
        applyBackground(pagerChild);
        applyBackground(listView);
        // Only rows currently attached to the ListView are visited, so rows added later are styled
        // only when this method runs again.
        final int count = listView.getChildCount();
        for (int j = 0; j < count; j++) {
            final View listChild = listView.getChildAt(j);
            List<View> children = ViewUtils.getAllDescendants(listChild);
            for (View child : children) {
                if (child instanceof TextView) {
                    TextView tv = (TextView) child;
                    applyTextColor(tv);

                    // Because the branches are exclusive, a TextView never reaches the icon or
                    // banner branches. A title's parent also gets the toolbar background.
                    if (child.getId() == resourceId_title && child.getParent() instanceof ViewGroup) {
                        applyToolbarBackground((ViewGroup) child.getParent());
                    }
                } else if (child instanceof ImageView && child.getId() != resourceId_contact_photo && child.getId() != resourceId_banner_photo) {
                    //only tint icons
                    DrawableTintHelper.setImageTint((ImageView) child, imageTintColor);
                    DrawableTintHelper.setBackgroundTint(child, imageTintColor);
                } else if (child.getId() == resourceId_banner_frame) {
                    // Only a RelativeLayout parent of the banner frame receives the mode's
                    // background colour; any other parent type is left unchanged.
                    ViewParent parent2 = child.getParent();
                    if (parent2 instanceof RelativeLayout) {
                        ((ViewGroup) parent2).setBackgroundColor(backgroundColor);
                    }
                }
            }
        }
    }
}
