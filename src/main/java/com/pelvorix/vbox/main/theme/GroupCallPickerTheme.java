package com.pelvorix.vbox.main.theme;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.vbox.assistant.AppHook;
import com.pelvorix.vbox.assistant.DrawableTintHelper;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.ViewUtils;

import java.util.List;

/**
 * Themes the first ListView in the window and restyles its rows on every global layout pass,
 * tinting row images gray.
 */
public class GroupCallPickerTheme extends DarkModeThemeModule implements ViewTreeObserver.OnGlobalLayoutListener {

    private ViewGroup listView;

    public GroupCallPickerTheme(AppHook hook, Activity activity) {
        super(hook, activity);
    }

    private View findListView(Activity activity) {

        ViewGroup main = (ViewGroup) activity.getWindow().getDecorView();

        if (main != null) {

            List<View> views = ViewUtils.getAllDescendants(main);

            for (View view : views) {
                if (view instanceof ListView) {
                    return view;
                }
            }
        }

        return null;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (listView != null) {
            listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void applyTheme() {
        super.applyTheme();

        // Found once and cached; searched again only while it is still null.
        if (listView == null) {
            listView = (ViewGroup) findListView(this.activity);
            EsLog.e("WAGroupCallParticipantPicker", " list : " + listView);
        }

        // Global layout fires for any layout in the tree, so newly bound rows get themed too.
        if (listView != null) {
            this.listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            this.listView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onGlobalLayout() {
        themeChildren(this.listView);
    }

    /**
     * Only the container's direct children and their descendants are restyled; the container
     * itself just gets the background.
     */
    private void themeChildren(ViewGroup container) {

        applyBackground(container);

        // apply dark mode for children views
        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = container.getChildAt(i);

            // check child
            List<View> views = ViewUtils.getAllDescendants(child);

            for (View view : views) {
                if (view instanceof TextView) {
                    applyTextColor((TextView) view);
                } else if (view instanceof ImageView) {
                    ImageView imageView = (ImageView) view;

                    DrawableTintHelper.setImageTint(imageView, ViewUtils.GRAY_TEXT);

                }
            }

        }

    }
}
