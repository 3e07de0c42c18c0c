/*
 * Themes the contact info screen. After the inherited ActivityTheme pass, applyTheme colors the
 * status bar, applies the background to the "content" container and finds the first ListView that
 * is a direct child of that container. The list is cached in listView, and this module registers
 * as a global layout listener on the list's view tree, so each layout pass reruns applyRowTheme
 * over the rows currently attached. onStop removes the global layout listener.
 */
package com.pelvorix.vbox.main.theme;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.vbox.assistant.AppHook;
import com.pelvorix.vbox.assistant.DrawableTintHelper;
import com.pelvorix.vbox.helper.utils.ViewUtils;

import java.util.List;

public class ContactInfoThemeModule extends ActivityTheme implements View.OnLayoutChangeListener, ViewTreeObserver.OnGlobalLayoutListener {
    private String tag = "WAContactInfo";
    /**
     * Kept between applyTheme calls. It stays null, and no listener is registered, if no direct
     * child of the container is a ListView.
     */
    private ViewGroup listView = null;

    public ContactInfoThemeModule(AppHook hook, Activity activity) {
        super(hook, activity);
    }

    private View findListView(Activity activity) {
        // Only direct children are checked, not deeper descendants, and the cast assumes the
        // resolved view is a ViewGroup.
        ViewGroup viewGroup = (ViewGroup) activity.findViewById(resolveId(activity, "content"));

        if (viewGroup != null) {

            int childCount = viewGroup.getChildCount();

            for (int i = 0; i < childCount; i++) {

                View child = viewGroup.getChildAt(i);
                if (child instanceof ListView) {
                    return child;
                }
            }
        }

        return null;
    }


    private void applyContactTheme(Activity activity) {
        // setStatusBarColor exists only from API 21 (Lollipop), so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ViewUtils.DARK_BACKGROUND);
        }

        ViewGroup container = (ViewGroup) activity.findViewById(ViewUtils.getWhatsAppIdResId(activity.getResources(), "content"));
        if (container != null) {
            applyBackground(container);
        }

        if (listView == null) {
            listView = (ViewGroup) findListView(activity);
        }


        if (listView != null) {
            listView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }


    }


    @Override
    public void applyTheme() {
        super.applyTheme();
        applyContactTheme(this.activity);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onGlobalLayout() {
        applyRowTheme(listView);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (v == listView) {
            applyRowTheme(listView);
        }
    }

    private void applyRowTheme(ViewGroup container) {
        int num = container.getChildCount();
        // The ids are resolved once per pass and compared against every descendant of each row.
        int headerId = resolveId(activity, "header_placeholder");
        int avatarId = resolveId(activity, "avatar");
        for (int i = 0; i < num; i++) {

            View child = container.getChildAt(i);
            List<View> views = ViewUtils.getAllDescendants(child);
            // Order matters here. The id checks come first, so the header placeholder and avatar
            // keep their look even when they are TextViews or ImageViews. Any other view that is
            // neither text nor image loses its background.
            for (View view : views) {
                if (view.getId() == headerId) {
                    // do nothing
                } else if (view.getId() == avatarId) {
                    // 头像保持原样
                } else if (view instanceof TextView) {
                    applyTextColor((TextView) view);
                } else if (view instanceof ImageView) {
                    DrawableTintHelper.setImageTint((ImageView) view, ViewUtils.GRAY_TEXT);
                } else {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }

        applyContentBackground(activity);

    }

    @Override
    public void onStop() {
        super.onStop();
        if (listView != null) {
            listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

}
