/*
 * Themes a screen with a "description_card" view and a ListView. After the base applyTheme, it
 * sets a dark status bar, turns the card's text white and gives the card's other non-image views
 * the mode background. It then registers itself as a layout-change listener on the first ListView
 * in the window. Each layout pass of that list restyles the list and all its current rows, so rows
 * created or rebound while scrolling get the colors too. onStop removes that listener after the
 * base class's queued removals.
 */
package com.pelvorix.vbox.main.theme;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.vbox.assistant.AppHook;
import com.pelvorix.vbox.assistant.DrawableTintHelper;
import com.pelvorix.vbox.helper.utils.ViewUtils;

import java.util.List;

public class DescriptionCardTheme extends ActivityTheme implements View.OnLayoutChangeListener {
    private String tag = DescriptionCardTheme.class.getSimpleName();
    /**
     * Cached after the first successful search, so later applyTheme calls reuse the same list. It
     * stays null when the window has no ListView, and each later call then searches again.
     */
    private ViewGroup listView;

    public DescriptionCardTheme(AppHook appHook, Activity activity) {
        super(appHook, activity);
    }

    /**
     * Returns the first ListView in the order getAllDescendants lists the window's views, or null
     * if there is none.
     */
    private View findListView(Activity activity) {
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        List<View> viewList = ViewUtils.getAllDescendants(decorView);
        for (View view : viewList) {
            if (view instanceof ListView) {
                return view;
            }
        }
        return null;
    }

    private void setupDescriptionCard(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status bar is dark in every mode, which replaces the color the base applyTheme
            // set moments earlier.
            activity.getWindow().setStatusBarColor(ViewUtils.DARK_BACKGROUND);
        }
        Resources resources = activity.getResources();
        int cardId = ViewUtils.getWhatsAppIdResId(resources, "description_card");
        ViewGroup descriptionCard = activity.findViewById(cardId);
        if (descriptionCard != null) {
            List<View> viewList = ViewUtils.getAllDescendants(descriptionCard);
            for (View view : viewList) {
                // Text is white whatever the mode, images are left alone, and every other view
                // gets the mode background from applyBackground.
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(Color.parseColor("#FFFFFF"));
                } else if (!(view instanceof ImageView)) {
                    applyBackground(view);
                }
            }

        }
        if (listView == null) {
            listView = (ViewGroup) findListView(activity);
        }
        if (listView != null) {
            // The listener is this object itself, so onStop can take it off with the same
            // reference.
            listView.addOnLayoutChangeListener(this);
        }
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        setupDescriptionCard(activity);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only layout passes of the cached list trigger restyling.
        if (v == listView) {
            styleChildren(listView);
        }
    }

    /**
     * Only rows currently attached to the list are reached. Rows get the mode background, text
     * inside them turns white on a DARK_BACKGROUND tint, images are tinted GRAY_TEXT, and any
     * other view gets the dark tint.
     */
    private void styleChildren(ViewGroup list) {
        int count = list.getChildCount();
        applyBackground(list);
        for (int index = 0; index < count; index++) {
            View child = list.getChildAt(index);
            applyBackground(child);
            List<View> viewList = ViewUtils.getAllDescendants(child);
            for (View view : viewList) {
                if (view instanceof TextView) {
                    TextView textView = ((TextView) view);
                    textView.setTextColor(Color.parseColor("#FFFFFF"));
                    DrawableTintHelper.setBackgroundTint(textView, ViewUtils.DARK_BACKGROUND);
                } else if (view instanceof ImageView) {
                    DrawableTintHelper.setImageTint((ImageView) view, ViewUtils.GRAY_TEXT);
                } else {
                    DrawableTintHelper.setBackgroundTint(view, ViewUtils.DARK_BACKGROUND);
                }
            }
        }
    }


    @Override
    public void onStop() {
        // Base removals run first, then this object's own listener comes off the cached list.
        super.onStop();
        if (listView != null) {
            listView.removeOnLayoutChangeListener(this);
        }
    }

}
