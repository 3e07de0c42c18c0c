package com.pelvorix.vbox.main.theme;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.vbox.assistant.AppHook;
import com.pelvorix.vbox.helper.utils.ViewUtils;

/**
 * Darkens the status bar and gives the "content" view the theme background.
 */
public class StatusComposerTheme extends ActivityTheme {

    private String tag = "WATextStatusComposer";

    public StatusComposerTheme(AppHook hook, Activity activity) {
        super(hook, activity);
    }

    private void applyContentTheme(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ViewUtils.DARK_BACKGROUND);
        }

        Resources resources = activity.getResources();

        // The id comes from the host app's resources by name, so a layout without "content" leaves
        // the background alone.
        int contentId = ViewUtils.getWhatsAppIdResId(resources, "content");

        ViewGroup contentView = (ViewGroup) activity.findViewById(contentId);
        if (contentView != null) {
            applyBackground(contentView);
        }
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        applyContentTheme(this.activity);

    }

    /**
     * Adds nothing to the base behavior on back press.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


}
