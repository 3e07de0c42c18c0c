/*
 * Themes a new-group screen after the base applyTheme. It sets a dark status bar and colors the
 * action bar by mode. Every TextView in the window gets its mode color, and every other non-image
 * view except the action bar goes transparent. It then sets the content root background and tints
 * the emoji button gray. Everything runs once per applyTheme call with no listeners, so views
 * added later keep their own colors.
 */
package com.pelvorix.vbox.main.theme;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.vbox.assistant.AppHook;
import com.pelvorix.vbox.helper.utils.ViewUtils;

import java.util.List;

public class NewGroupTheme extends ActivityTheme {
    private String tag = "WANewGroup";

    public NewGroupTheme(AppHook appHook, Activity activity) {
        super(appHook, activity);
    }

    private void applyGroupTheme(Activity activity) {
        Resources resources = activity.getResources();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ViewUtils.DARK_BACKGROUND);
        }
        int actionBarId = resolveId(activity, "action_bar");
        ViewGroup actionBar = activity.findViewById(actionBarId);
        if (actionBar != null) {
            applyToolbarBackground(actionBar);
        }
        View decorView = activity.getWindow().getDecorView();
        if (decorView != null) {
            List<View> viewList = ViewUtils.getAllDescendants(decorView);
            for (View view : viewList) {
                if (view instanceof TextView) {
                    applyTextColor((TextView) view);
                    if (view instanceof EditText) {
                        applyTextColor((EditText) view);
                    }
                    // Skipping the background step keeps text views' own backgrounds.
                    continue;

                }
                if (!(view instanceof ImageView)) {
                    // Without this check the walk would make the action bar transparent too,
                    // undoing the color set above. The cast throws if a non-ViewGroup carries that
                    // id.
                    if (view.getId() == actionBarId) {
                        ViewGroup toolbar = (ViewGroup) view;
                        applyToolbarBackground(toolbar);
                    } else {
                        view.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            }
            // This runs after the walk, which has just cleared the content root's background along
            // with the others.
            applyContentBackground(activity);
        }
        // Uses GRAY_TEXT in every mode, gold included.
        tintImageView(activity, "emoji_btn", ViewUtils.GRAY_TEXT);
    }


    @Override
    public void applyTheme() {
        super.applyTheme();
        applyGroupTheme(activity);
    }
}
