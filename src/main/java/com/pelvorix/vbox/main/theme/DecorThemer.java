/*
 * Tints every image and recolors every text in the window's view tree once per theme pass. The
 * image tint depends on themeMode: GOLD for gold, white for color, and gray for any other mode.
 * Text views get a white hint color before the shared text color is applied. Views added after a
 * pass wait for the next applyTheme.
 */
package com.pelvorix.vbox.main.theme;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.vbox.assistant.AppHook;
import com.pelvorix.vbox.assistant.DrawableTintHelper;
import com.pelvorix.vbox.helper.utils.ViewUtils;

import java.util.List;

public class DecorThemer extends DarkModeThemeModule {

    public DecorThemer(AppHook appHook, Activity hostActivity) {
        super(appHook, hostActivity);
    }

    private void applyDarkMode(Activity hostActivity) {
        View decorView = hostActivity.getWindow().getDecorView();
        int tintColor = ViewUtils.GRAY_TEXT;
        if (WhatsAppHook.themeMode.equals("gold")) {
            tintColor = ViewUtils.GOLD;
        } else if (WhatsAppHook.themeMode.equals("color")) {
            tintColor = Color.parseColor("#FFFFFF");
        }
        // With a null decor view nothing is styled. EditText and Button are TextView subclasses,
        // so they fall into the text branch.
        if (decorView != null) {
            List<View> viewList = ViewUtils.getAllDescendants(decorView);
            for (View view : viewList) {
                if (view instanceof ImageView) {
                    DrawableTintHelper
                            .setImageTint((ImageView) view, tintColor);
                } else if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    textView.setHintTextColor(ViewUtils.WHITE);
                    applyTextColor(textView);
                }

            }
        }
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        applyDarkMode(hostActivity);
    }
}
