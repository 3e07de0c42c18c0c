package com.pelvorix.vbox.main.theme;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.vbox.assistant.AppHook;
import com.pelvorix.vbox.assistant.DrawableTintHelper;
import com.pelvorix.vbox.helper.utils.ViewUtils;

import java.util.List;

/**
 * Restyles the "bottom_sheet_parent" view on every layout change: text and hints recolored, images
 * and their backgrounds tinted gray.
 */
public class BottomSheetTheme extends DarkModeThemeModule implements View.OnLayoutChangeListener {

    private ViewGroup bottomSheet;

    public BottomSheetTheme(AppHook hook, Activity activity) {
        super(hook, activity);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Removes the listener only from the sheet found by the last applyTheme call.
        if (bottomSheet != null) {
            bottomSheet.removeOnLayoutChangeListener(this);
        }
    }

    @Override
    public void applyTheme() {
        super.applyTheme();

        int bottomSheetParentId = resolveId(activity, "bottom_sheet_parent");

        // Looked up again on every applyTheme call, replacing the previous reference. If the view
        // is absent, the field becomes null and no listener is added.
        bottomSheet = (ViewGroup) activity.findViewById(bottomSheetParentId);
        if (bottomSheet != null) {
            bottomSheet.addOnLayoutChangeListener(this);

        }

    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Ignores layout callbacks from any view other than the current sheet.
        if (view == bottomSheet) {

            List<View> views = ViewUtils.getAllDescendants(view);

            for (View v : views) {
                if (v instanceof TextView) {
                    applyTextColor((TextView) v);
                    // EditText is a TextView, so it gets the text color above and also a white
                    // hint.
                    if (v instanceof EditText) {
                        ((EditText) v).setHintTextColor(ViewUtils.WHITE);
                    }
                } else if (v instanceof ImageView) {

                    ImageView imageView = (ImageView) v;

                    DrawableTintHelper.setImageTint(imageView, ViewUtils.GRAY_TEXT);

                    // Both the image drawable and the view background are tinted so neither keeps
                    // its original color.
                    DrawableTintHelper.setBackgroundTint(v, ViewUtils.GRAY_TEXT);
                }
            }
        }
    }
}
