/*
 * After the dark-mode module's theming, tints every ImageButton under the content view: GOLD in
 * gold mode, GRAY_TEXT otherwise. Only buttons present when applyTheme runs are reached, since no
 * listener is added for later views.
 */
package com.pelvorix.vbox.main.theme;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.pelvorix.vbox.assistant.AppHook;
import com.pelvorix.vbox.assistant.DrawableTintHelper;
import com.pelvorix.vbox.helper.utils.ViewUtils;

import java.util.List;

public class ImageButtonTheme extends DarkModeThemeModule {
    public ImageButtonTheme(AppHook appHook, Activity activity) {
        super(appHook, activity);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        int color = ViewUtils.GRAY_TEXT;
        if (WhatsAppHook.themeMode.equals("gold")) {
            color = ViewUtils.GOLD;
        }
        View contentView = activity.findViewById(android.R.id.content);
        if (contentView != null) {
            List<View> viewList = ViewUtils.getAllDescendants(contentView);
            for (View view : viewList) {
                if (view instanceof ImageButton) {
                    // ImageButton extends ImageView, so this cast always holds.
                    DrawableTintHelper.setImageTint((ImageView) view, color);
                }
            }
        }
    }
}
