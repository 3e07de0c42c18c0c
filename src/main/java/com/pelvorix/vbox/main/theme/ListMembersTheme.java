/*
 * Themes a member-list screen. After the dark-mode module's applyTheme, it sets the status bar
 * again and registers itself as a global layout listener on the first ListView under the content
 * view. Every global layout pass then recolors the rows' text, buttons and images, clears other
 * backgrounds in the rows, and reapplies the content root background. onStop removes the listener
 * after the base removals run.
 */
package com.pelvorix.vbox.main.theme;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.vbox.assistant.AppHook;
import com.pelvorix.vbox.assistant.DrawableTintHelper;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.ViewUtils;

import java.util.List;

public class ListMembersTheme extends DarkModeThemeModule implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Cached once found, so later applyTheme calls skip the search; it stays null when no ListView
     * exists.
     */
    private ViewGroup listView;

    public ListMembersTheme(AppHook appHook, Activity activity) {
        super(appHook, activity);
    }

    private View findListView(Activity activity) {
        View contentView = activity.findViewById(android.R.id.content);
        for (View view : ViewUtils.getAllDescendants(contentView)) {
            if (view instanceof ListView) {
                return view;
            }
        }
        return null;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (listView != null) {
            // Removed with the same reference that applyTheme registered.
            listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            applyStatusBarColor();
        }
        if (listView == null) {
            listView = (ViewGroup) findListView(activity);
            EsLog.e("ListMembersSelector", " list : " + listView);
        }
        if (listView != null) {
            // A global layout fires for any layout in the window's view tree, not only the list's,
            // so rows are restyled often.
            listView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onGlobalLayout() {
        // listView is not null here, because the listener is registered only on a found list.
        styleListItems(listView);
    }

    private void styleListItems(ViewGroup group) {
        int childCount = group.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View childItem = group.getChildAt(index);
            List<View> viewList = ViewUtils.getAllDescendants(childItem);
            for (View view : viewList) {
                if (view instanceof TextView) {
                    applyTextColor((TextView) view);
                    // Button is a TextView subclass, so it gets the mode text color first and then
                    // a GRAY_TEXT background tint.
                    if (view instanceof Button) {
                        DrawableTintHelper.setBackgroundTint(view, ViewUtils.GRAY_TEXT);
                    }
                } else if (view instanceof ImageView) {
                    DrawableTintHelper.setImageTint((ImageView) view, ViewUtils.GRAY_TEXT);
                } else {
                    // Row containers and other plain views go transparent, so the content
                    // background shows through them.
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
            }
            // This runs once per row, with the same result each time. A list with no rows leaves
            // the content background untouched.
            applyContentBackground(activity);
        }
    }
}
