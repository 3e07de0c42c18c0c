/*
 * Themes a statuses list screen. After the base applyTheme, it sets a dark status bar and
 * registers itself as a global layout listener on the first ListView in the window, cached in
 * listView. Each global layout pass gives the list the mode background and colors every current
 * row's text by mode. Row images are tinted gray, except the contact photos. onStop runs the base
 * removals and then takes this listener off the list's observer.
 */
package com.pelvorix.vbox.main.theme;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.vbox.assistant.AppHook;
import com.pelvorix.vbox.assistant.DrawableTintHelper;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.ViewUtils;

import java.util.List;

public class MyStatusesTheme extends ActivityTheme implements ViewTreeObserver.OnGlobalLayoutListener {
    private ViewGroup listView;
    private String tag = "WAMyStatusesActivity";

    public MyStatusesTheme(AppHook appHook, Activity activity) {
        super(appHook, activity);
    }

    private View findListView(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        if (decorView != null) {
            List<View> viewList = ViewUtils.getAllDescendants(decorView);
            for (View view : viewList) {
                if (view instanceof ListView) {
                    return view;
                }
            }
        }
        return null;
    }

    private void setupList(Activity activity) {
        Resources resources = activity.getResources();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status bar is dark in every mode, replacing the color the base applyTheme chose.
            activity.getWindow().setStatusBarColor(ViewUtils.DARK_BACKGROUND);
        }
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        if (listView == null) {
            // Passes the field activity, the same object applyTheme hands in.
            listView = (ViewGroup) findListView(this.activity);
            EsLog.e(tag, " list : " + listView);
        }
        if (listView != null) {
            listView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        setupList(activity);
    }

    @Override
    public void onGlobalLayout() {
        styleListItems(listView);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (listView != null) {
            listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    private void styleListItems(ViewGroup group) {
        // The list itself gets the mode background on each pass, before its rows are styled.
        applyBackground(group);
        // The contact photo id is resolved on every pass. Images with that id keep their own
        // colors, so pictures are not tinted gray.
        int contactPhotoId = resolveId(activity, "contact_photo");
        int childCount = group.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View childItem = group.getChildAt(index);
            List<View> viewList = ViewUtils.getAllDescendants(childItem);
            for (View view : viewList) {
                if (view instanceof TextView) {
                    applyTextColor((TextView) view);
                } else if (view instanceof ImageView && view.getId() != contactPhotoId) {
                    DrawableTintHelper.setImageTint((ImageView) view, ViewUtils.GRAY_TEXT);
                }
            }
        }
    }
}
