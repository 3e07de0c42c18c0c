/*
 * Themes the screen header and keeps the area around its list dark. After the inherited
 * ActivityTheme pass, applyTheme finds the view with the "header" id, applies its background,
 * recolors its text and tints its images gray. It also searches the header's parent for the first
 * ListView descendant and caches it in listContainer. This module registers as a global layout
 * listener on that list's view tree, and each callback applies the background to the list's
 * parent. onStop removes the listener.
 */
package com.pelvorix.vbox.main.theme;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.vbox.assistant.AppHook;
import com.pelvorix.vbox.assistant.DrawableTintHelper;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.ViewUtils;

import java.util.List;

public class HeaderThemeModule extends ActivityTheme implements ViewTreeObserver.OnGlobalLayoutListener {
    private String tag = HeaderThemeModule.class.getSimpleName();
    private ViewGroup listContainer;

    public HeaderThemeModule(AppHook hook, Activity activity) {
        super(hook, activity);
    }

    private void applyHeaderTheme(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            applyStatusBarColor();
        }
        ViewGroup header = (ViewGroup) activity.findViewById(resolveId(activity, "header"));
        EsLog.e(tag, "header:" + header);
        if (header != null) {
            ViewParent container = header.getParent();
            // The search covers every descendant of the header's parent, the header's own subtree
            // included, and runs only while the cache is empty.
            if (container != null && listContainer == null) {
                listContainer = (ViewGroup) findListView((ViewGroup) container);
            }
            List<View> views = ViewUtils.getAllDescendants(header);

            applyBackground(header);

            for (View view : views) {
                if (view instanceof TextView) {
                    applyTextColor((TextView) view);
                } else if (view instanceof ImageView) {
                    DrawableTintHelper.setImageTint((ImageView) view, ViewUtils.GRAY_TEXT);
                }
            }

        }

        if (listContainer != null) {
            listContainer.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    private View findListView(ViewGroup viewGroup) {
        List<View> container = ViewUtils.getAllDescendants(viewGroup);
        for (View view : container) {
            if (view instanceof ListView) {
                return view;
            }
        }
        return null;
    }

    /**
     * Themes the list's parent, not the list itself; a list without a parent is left unchanged.
     */
    private void applyToParent(ViewGroup viewGroup) {
        int childCount = viewGroup.getChildCount();
        ViewParent container = viewGroup.getParent();

        if (container != null) {
            applyBackground((ViewGroup) container);
        }

    }


    @Override
    public void applyTheme() {
        super.applyTheme();
        applyHeaderTheme(activity);
    }

    @Override
    public void onGlobalLayout() {
        // listContainer is non-null here, since the listener is registered only after the list has
        // been found.
        applyToParent(listContainer);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (listContainer != null) {
            listContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

}
