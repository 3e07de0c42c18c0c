/*
 * Darkens a document picker screen. On the first theme pass it walks the whole window tree once.
 * Text gets the theme color, every other view except images and texture views loses its
 * background, and each ListView gets a layout listener that recolors its text on each layout. On
 * every pass it also sets the dark status bar and hooks search_holder, which on each layout turns
 * dark and gives its search field white text and a gray hint.
 */
package com.pelvorix.vbox.main.theme;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.vbox.assistant.AppHook;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.ViewUtils;

import java.util.List;

public class DocumentPickerThemer extends ActivityTheme {

    /**
     * Set before the walk, so repeated applyTheme calls do not add a second layout listener to
     * each ListView.
     */
    private boolean themeApplied = false;

    public DocumentPickerThemer(AppHook appHook, Activity hostActivity) {
        super(appHook, hostActivity);
    }

    private void applyDocumentPickerTheme(final Activity activity) {

        final Resources resources = activity.getResources();
        // Window.setStatusBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().setStatusBarColor(ViewUtils.DARK_BACKGROUND);
        }
        if (activity.getWindow().getDecorView() != null && !themeApplied) {
            themeApplied = true;
            final List<View> mDecorViewChildren = ViewUtils.getAllDescendants(activity.getWindow().getDecorView());
            for (final View childView : mDecorViewChildren) {
                // A ListView gets this listener and also, through the branch below, a transparent
                // background, because it is neither a TextView nor an ImageView.
                if (childView instanceof ListView) {
                    final View finalChildView = childView;
                    childView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            // Descendants are collected again on every layout, because rows
                            // created after the first walk would otherwise keep their old colors.
                            final List<View> v2 = ViewUtils.getAllDescendants(finalChildView);
                            for (int i = 0; i < v2.size(); i++) {
                                final View currentView = v2.get(i);
                                if (currentView != null && currentView instanceof TextView) {
                                    applyTextColor((TextView) currentView);
                                }
                            }
                        }
                    });
                }
                if (childView instanceof TextView) {
                    applyTextColor((TextView) childView);
                } else if (!(childView instanceof ImageView) && !(childView instanceof TextureView)) {
                    childView.setBackgroundColor(Color.TRANSPARENT);
                }
            }
            applyContentBackground(activity);
        }
        final int mRvResId = ViewUtils.
                getWhatsAppIdResId(resources, "search_holder");
        final ViewGroup group = (ViewGroup) activity.findViewById(mRvResId);
        EsLog.d("WADocumentPickerActivity", "searchHolder is == " + group);


        // When search_holder is absent, search styling is skipped while the rest of the theme
        // still applies.
        if (group != null) {
            addLayoutListener(group, new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    group.setBackgroundColor(ViewUtils.DARK_BACKGROUND);
                    View searchText = group.findViewById(ViewUtils.
                            getWhatsAppIdResId(resources, "search_src_text"));
                    if (searchText instanceof EditText) {
                        EditText editText = (EditText) searchText;
                        editText.setTextColor(Color.parseColor("#FFFFFF"));
                        editText.setHintTextColor(Color.parseColor("#A9A9A9"));
                        // The status bar color is set again on each search layout, not only at the
                        // start of the pass.
                        if (Build.VERSION.SDK_INT >= 21) {
                            activity.getWindow().setStatusBarColor(ViewUtils.DARK_BACKGROUND);
                        }
                    }
                }
            });
        }

    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        applyDocumentPickerTheme(hostActivity);
    }
}
