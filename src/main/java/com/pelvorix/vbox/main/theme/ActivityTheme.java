/*
 * Recolors an activity's views according to the string in themeMode. View ids are resolved by
 * resource name in the activity's own package, and the views that findViewById returns are then
 * tinted or recolored. applyTheme colors the status bar, the toolbar or action bar and its text, a
 * "title" view and a "next_btn" view. Subclasses call super.applyTheme() first and then style
 * their own screens with the protected helpers. Removals for listeners added through
 * addLayoutListener or addGlobalLayoutListener are queued in listenerRemovals, and onStop runs and
 * clears them all. Mode strings other than the four handled ones leave most helpers doing nothing.
 */
package com.pelvorix.vbox.main.theme;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.vbox.assistant.ActivityDelegate;
import com.pelvorix.vbox.assistant.AppHook;
import com.pelvorix.vbox.assistant.DrawableTintHelper;
import com.pelvorix.vbox.assistant.ViewParentWrapper;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.FieldAccessor;
import com.pelvorix.vbox.helper.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base delegate that colors an activity's views by WhatsAppHook.themeMode ("day", "night", "gold"
 * or "color"). Its lifecycle callbacks are empty, but for onStop, which takes off the listeners
 * added through it; subclasses override only what they need.
 */
public class ActivityTheme extends ActivityDelegate {
    /**
     * Each entry undoes one registration made by the add helpers. onStop runs them in insertion
     * order and then empties the list, so a second onStop in a row runs nothing.
     */
    private final List<Runnable> listenerRemovals = new ArrayList<>();

    public ActivityTheme(AppHook appHook, Activity activity) {
        super(appHook, activity);
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * getIdentifier returns 0 for a name it does not know, so an unknown name yields 0 here, not
     * -1. The -1 default survives only when the lookup itself throws.
     */
    public static int resolveId(Activity activity, String id) {
        Resources resources = activity.getResources();
        int id2 = -1;
        try {
            id2 = resources.getIdentifier(id, "id", activity.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id2;
    }

    /**
     * Names resolving to -1 are skipped. For any other id, the result of findViewById goes to
     * DrawableTintHelper.setImageTint as is, even when the view is not in the current layout.
     * findViewById returns only the first view with that id.
     */
    protected void tintImageViews(Activity activity, List<String> ids, int tintColor) {
        for (String id : ids) {
            int id2 = resolveId(activity, id);
            if (id2 == -1) {
                continue;
            }
            ImageView viewById = activity.findViewById(id2);
            DrawableTintHelper.setImageTint(viewById, tintColor);
        }
    }

    /**
     * This is the single-view, background-tint counterpart of tintImageViews and follows the same
     * -1 rule.
     */
    protected void tintView(Activity activity, String str, int tintColor) {
        int id2 = resolveId(activity, str);
        if (id2 == -1) {
            return;
        }
        View viewById = activity.findViewById(id2);
        DrawableTintHelper.setBackgroundTint(viewById, tintColor);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    /**
     * Takes off the listeners added through addLayoutListener and addGlobalLayoutListener.
     */
    @Override
    public void onStop() {
        for (Runnable removal : listenerRemovals) {
            removal.run();
        }
        // Clearing after the loop means a later applyTheme starts a fresh list, and the same
        // removal never runs twice.
        listenerRemovals.clear();
    }

    /**
     * Adds a layout listener that onStop takes off again.
     */
    protected void addLayoutListener(View view, View.OnLayoutChangeListener listener) {
        view.addOnLayoutChangeListener(listener);
        // The lambda holds the same view and listener instances, so it removes exactly what was
        // added. Adding one listener twice queues two removals.
        listenerRemovals.add(() -> view.removeOnLayoutChangeListener(listener));
    }

    /**
     * Adds a global layout listener to the view's tree that onStop takes off again.
     */
    protected void addGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        // The observer is fetched again when the removal runs, not kept from the add. A view's
        // ViewTreeObserver can change once the view is attached to a window.
        listenerRemovals.add(() -> view.getViewTreeObserver().removeOnGlobalLayoutListener(listener));
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void applyTheme() {
        // applyStatusBarColor checks the API level again itself, so subclasses can also call it
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            applyStatusBarColor();
        }
        int resourceIdByName = resolveId(activity, "toolbar");
        ViewGroup resultToolbar = activity.findViewById(resourceIdByName);
        int actionBarId = resolveId(activity, "action_bar");
        ViewGroup actionBar = activity.findViewById(actionBarId);
        int id2 = resolveId(activity, "title");
        View originalTitle = activity.findViewById(id2);
        // When both bars exist, only the toolbar gets the mode background. The action bar is
        // colored only as a fallback. Both bars still get white text in the loops below.
        if (resultToolbar != null) {
            applyToolbarBackground(resultToolbar);
        } else if (actionBar != null) {
            applyToolbarBackground(actionBar);
        }
        if (originalTitle != null) {
            // In gold mode the title gets the plain CARD_BACKGROUND color rather than the gradient
            // that applyBackground would give for gold.
            if (WhatsAppHook.themeMode.equals("gold")) {
                originalTitle.setBackgroundColor(ViewUtils.CARD_BACKGROUND);
            } else {
                applyBackground(originalTitle);
            }
            // If the title sits inside the toolbar or action bar, the loops that follow overwrite
            // this mode color with white, because they run afterwards.
            if (originalTitle instanceof TextView) {
                applyTextColor((TextView) originalTitle);
            }
        }
        EsLog.e("titlebar", " title:" + resultToolbar + " action:" + actionBar);
        // Every TextView under the bar turns white in every mode, day mode included.
        if (resultToolbar != null) {
            for (View view : ViewUtils.getAllDescendants(resultToolbar)) {
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(ViewUtils.WHITE);
                }
            }
        }
        if (actionBar != null) {
            for (View view : ViewUtils.getAllDescendants(actionBar)) {
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(ViewUtils.WHITE);
                }
            }
        }
        int id3 = resolveId(activity, "next_btn");
        View originalNextButton = activity.findViewById(id3);
        // Only gold, night and color tint the button. Day mode and any other string leave it
        // untouched.
        if (originalNextButton != null) {
            if (WhatsAppHook.themeMode.equals("gold")) {
                DrawableTintHelper.setBackgroundTint(originalNextButton, ViewUtils.CARD_BACKGROUND);
            } else if (WhatsAppHook.themeMode.equals("night")) {
                DrawableTintHelper.setBackgroundTint(originalNextButton, ViewUtils.GRAY_TEXT);
            } else if (WhatsAppHook.themeMode.equals("color")) {
                DrawableTintHelper.setBackgroundTint(originalNextButton, ViewUtils.sCardColor);
            }
        }

    }

    protected void applyStatusBarColor() {
        try {
            // "color" uses sCardColor. Every other mode string, day included, gets
            // CARD_BACKGROUND. Any exception from the window is swallowed without logging.
            if (WhatsAppHook.themeMode.equals("color")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = activity.getWindow();
                    window.setStatusBarColor(ViewUtils.sCardColor);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = activity.getWindow();
                    window.setStatusBarColor(ViewUtils.CARD_BACKGROUND);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Color.parseColor accepts "#RRGGBB", "#AARRGGBB" and a set of color names. An unparseable
     * string throws IllegalArgumentException before any view is looked up.
     */
    protected void tintImageViewsWithColor(Activity activity, List<String> ids, String color) {
        int tintColor = Color.parseColor(color);
        tintImageViews(activity, ids, tintColor);
    }

    /**
     * The string is parsed the same way as in tintImageViewsWithColor, then handed to
     * tintImageView.
     */
    protected void tintImageWithColor(Activity activity, String id, String color) {
        int tintColor = Color.parseColor(color);
        tintImageView(activity, id, tintColor);
    }

    /**
     * The string is parsed the same way, then handed to tintView for a background tint.
     */
    protected void tintViewWithColor(Activity activity, String id, String color) {
        int tintColor = Color.parseColor(color);
        tintView(activity, id, tintColor);
    }

    // Swaps the view's parent, via reflection, for a wrapper that reports layout requests to the listener.
    protected void attachLayoutListener(ViewGroup viewGroup, ViewParentWrapper.LayoutListener listener) {
        ViewParentWrapper parent = new ViewParentWrapper(viewGroup.getParent());
        EsLog.e("setRequestLayoutListener", " parent :" + viewGroup.getParent());
        // A view with no parent is left alone. If the parent is already a wrapper, it keeps its
        // current listener, and the wrapper built above is dropped, so repeated calls never nest
        // wrappers.
        if (viewGroup.getParent() != null && !(viewGroup.getParent() instanceof ViewParentWrapper)) {
            parent.setListener(listener);
            FieldAccessor.on(viewGroup).set("mParent", parent);
        }
    }

    /**
     * This is the single-name version of tintImageViews: -1 skips, and any other id is passed on
     * even if no view matches.
     */
    protected void tintImageView(Activity activity, String id, int tintColor) {
        int id2 = resolveId(activity, id);
        if (id2 == -1) {
            return;
        }
        ImageView imageView = activity.findViewById(id2);
        DrawableTintHelper.setImageTint(imageView, tintColor);
    }

    protected void applyToolbarBackground(ViewGroup toolBar) {
        // color gives sCardColor and day gives TEAL. Every other string, night and gold included,
        // falls through to CARD_BACKGROUND.
        if (WhatsAppHook.themeMode.equals("color")) {
            toolBar.setBackgroundColor(ViewUtils.sCardColor);
        } else if (WhatsAppHook.themeMode.equals("day")) {
            toolBar.setBackgroundColor(ViewUtils.TEAL);
        } else {
            toolBar.setBackgroundColor(ViewUtils.CARD_BACKGROUND);
        }
    }

    /**
     * Only the listener is cleared; the wrapper stays as the view's parent. A later
     * attachLayoutListener therefore sees a wrapper and installs no new listener.
     */
    protected void detachParentLayout(ViewGroup viewGroup) {
        ViewParent vp = viewGroup.getParent();
        if (vp instanceof ViewParentWrapper) {
            ((ViewParentWrapper) vp).clearListener();
        }
    }

    protected void applyBackground(View originalTitle) {
        // day gives white, night gives DARK_BACKGROUND, gold gives a fresh default gradient, and
        // color gives a gradient from sBackgroundColor to sCardColor. Any other string leaves the
        // background as it was.
        if (WhatsAppHook.themeMode.equals("day")) {
            originalTitle.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else if (WhatsAppHook.themeMode.equals("night")) {
            originalTitle.setBackgroundColor(ViewUtils.DARK_BACKGROUND);
        } else if (WhatsAppHook.themeMode.equals("gold")) {
            originalTitle.setBackground(ViewUtils.createDefaultGradient());
        } else if (WhatsAppHook.themeMode.equals("color")) {
            originalTitle.setBackground(ViewUtils.createGradientDrawable(ViewUtils.sBackgroundColor, ViewUtils.sCardColor));
        }
    }

    /**
     * EditTexts also get a hint color. gold gives GOLD for text and hint. night and color give
     * WHITE. day gives text #333333 with hint #929292.
     */
    protected void applyTextColor(TextView view) {
        if (WhatsAppHook.themeMode.equals("gold")) {
            if (view instanceof EditText) {
                view.setHintTextColor(ViewUtils.GOLD);
            }
            view.setTextColor(ViewUtils.GOLD);
        } else if (WhatsAppHook.themeMode.equals("night")) {
            if (view instanceof EditText) {
                view.setHintTextColor(ViewUtils.WHITE);
            }
            view.setTextColor(ViewUtils.WHITE);
        } else if (WhatsAppHook.themeMode.equals("day")) {
            if (view instanceof EditText) {
                view.setHintTextColor(Color.parseColor("#929292"));
            }
            view.setTextColor(Color.parseColor("#333333"));
        } else if (WhatsAppHook.themeMode.equals("color")) {
            if (view instanceof EditText) {
                view.setHintTextColor(ViewUtils.WHITE);
            }
            view.setTextColor(ViewUtils.WHITE);
        }
    }

    /**
     * Colors the first child of the android.R.id.content frame, which is the root of the layout
     * set with setContentView. If the content frame has no child, getChildAt(0) is null and the
     * call throws.
     */
    protected void applyContentBackground(Activity activity) {
        if (WhatsAppHook.themeMode.equals("night")) {
            ViewGroup contentView = activity.findViewById(android.R.id.content);
            contentView.getChildAt(0).setBackgroundColor(ViewUtils.DARK_BACKGROUND);
        } else if (WhatsAppHook.themeMode.equals("gold")) {
            ViewGroup contentView = activity.findViewById(android.R.id.content);
            contentView.getChildAt(0).setBackground(ViewUtils.createDefaultGradient());
        } else if (WhatsAppHook.themeMode.equals("day")) {
            ViewGroup contentView = activity.findViewById(android.R.id.content);
            contentView.getChildAt(0).setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else if (WhatsAppHook.themeMode.equals("color")) {
            ViewGroup contentView = activity.findViewById(android.R.id.content);
            contentView.getChildAt(0).setBackgroundColor(ViewUtils.sBackgroundColor);
        }
    }

    /**
     * All names are resolved first. Every descendant of the content view is then checked against
     * the list, so each matching ImageView is tinted, not only the first one findViewById would
     * return. For example, two rows that both carry "gdrive_icon" are both tinted.
     */
    protected void tintContentImages(Activity activity, List<String> ids, int tintColor) {
        List<Integer> idList = new ArrayList<>();
        for (String id : ids) {
            int id2 = resolveId(activity, id);
            idList.add(id2);
        }
        View contentView = activity.findViewById(android.R.id.content);
        if (contentView != null) {
            List<View> viewList = ViewUtils.getAllDescendants(contentView);
            for (View view : viewList) {
                if (view instanceof ImageView && idList.contains(view.getId())) {
                    DrawableTintHelper.setImageTint((ImageView) view, tintColor);
                }
            }
        }
    }

    /**
     * This is the single-id form of tintContentImages. It also tints every matching ImageView
     * under the content view.
     */
    protected void tintContentImage(Activity activity, String id, int tintColor) {
        int id2 = resolveId(activity, id);
        View contentView = activity.findViewById(android.R.id.content);
        if (contentView != null) {
            List<View> viewList = ViewUtils.getAllDescendants(contentView);
            for (View view : viewList) {
                if (view instanceof ImageView && view.getId() == id2) {
                    DrawableTintHelper.setImageTint((ImageView) view, tintColor);
                }
            }
        }
    }
}
