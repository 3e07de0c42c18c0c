package com.pelvorix.vbox.main.theme;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.vbox.assistant.AppHook;
import com.pelvorix.vbox.helper.utils.ViewUtils;

import java.util.List;

/**
 * Darkens the status bar and repaints the whole decor tree: text recolored, images untouched, the
 * action bar given the toolbar background, every other view made transparent.
 */
public class StatusPrivacyTheme extends ActivityTheme {

    private String tag = "WAStatusPrivacyActivity";

    public StatusPrivacyTheme(AppHook hook, Activity activity) {
        super(hook, activity);
    }

    private void applyTheme(Activity activity) {
        Resources resources = activity.getResources();

        // setStatusBarColor exists only from API 21; older devices keep their status bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ViewUtils.DARK_BACKGROUND);
        }


        int actionBarResId = resolveId(activity, "action_bar");

        View decor = activity.getWindow().getDecorView();
        if (decor != null) {

            List<View> views = ViewUtils.getAllDescendants(decor);

            for (View child : views) {
                if (child instanceof TextView) {
                    applyTextColor((TextView) child);
                } else if (child instanceof ImageView) {
                    // Skip image views
                } else if (child.getId() == actionBarResId) {
                    // The action bar is matched by resolved id, so it must come after the TextView
                    // and ImageView checks to reach the toolbar styling.
                    applyToolbarBackground((ViewGroup) child);
                } else {
                    child.setBackgroundColor(Color.TRANSPARENT);
                }
            }

            // Runs after the loop because the loop made every plain view transparent; this puts
            // the content background back.
            applyContentBackground(activity);
        }

    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        applyTheme(this.activity);
    }

}
