package com.pelvorix.vbox.main.theme;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.vbox.assistant.AppHook;
import com.pelvorix.vbox.helper.utils.ViewUtils;

import java.util.List;

/**
 * Picks background and text colors from WhatsAppHook.themeMode ("day", "gold", or anything else
 * for dark) and repaints the decor tree with them.
 */
public class ThemeColorHelper extends ActivityTheme {


    public ThemeColorHelper(AppHook hook, Activity activity) {
        super(hook, activity);
    }

    @Override
    public void applyTheme() {
        // These colors are set before super.applyTheme(), so whatever the base sets on the same
        // views afterwards wins.
        applyThemeColors(this.activity);
        super.applyTheme();

    }


    private void applyThemeColors(Activity activity) {
        int bgColor = ViewUtils.DARK_BACKGROUND;
        int textColor = ViewUtils.WHITE;
        if (WhatsAppHook.themeMode.equals("day")) {
            bgColor = ViewUtils.WHITE;
            // Day mode: white background with black text. Gold mode keeps the dark background and
            // only swaps the text color.
            textColor = Color.parseColor("#000000");
        } else if (WhatsAppHook.themeMode.equals("gold")) {
            textColor = ViewUtils.GOLD;
        }

        Resources resources = activity.getResources();
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().setStatusBarColor(bgColor);
        }

        View decor = activity.getWindow().getDecorView();
        if (decor != null) {
            List<View> views = ViewUtils.getAllDescendants(decor);
            for (View view : views) {
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(textColor);
                } else if (view instanceof ImageView) {
                    // Skip image views
                } else if (view instanceof TextureView) {
                    // Skip texture views
                } else {
                    // TextureView rejects background drawables on newer platform versions, so it
                    // is skipped above and never reaches this call.
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
            }

            // Restores the content background after the loop has cleared backgrounds to
            // transparent.
            applyContentBackground(activity);
        }

        if (WhatsAppHook.themeMode.equals("day")) {

            // Undoes the black text the loop gave this view in day mode so the accept control's
            // text is white.
            int eulaId = resolveId(activity, "eula_accept");
            View eulaAccept = activity.findViewById(eulaId);
            if (eulaAccept instanceof TextView) {
                ((TextView) eulaAccept).setTextColor(ViewUtils.WHITE);
            }
        }

    }

}
