/*
 * Tints the icons of a settings screen in a single color chosen by themeMode: GOLD for gold, white
 * for color, gray otherwise. The color is applied to four named preference icons and to the
 * settings_row_icon images through the inherited helpers. It runs once per applyTheme with no
 * listeners, so icons created afterwards keep their own colors.
 */
package com.pelvorix.vbox.main.theme;

import android.app.Activity;
import android.graphics.Color;

import com.pelvorix.vbox.assistant.AppHook;
import com.pelvorix.vbox.helper.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingsThemer extends DarkModeThemeModule {


    public SettingsThemer(AppHook appHook, Activity hostActivity) {
        super(appHook, hostActivity);
    }

    private void applyDarkMode(Activity hostActivity) {
        // Resource names of the four preference icons, all passed together with the same color.
        List<String> idName = new ArrayList<>();
        idName.add("faq_preference_icon");
        idName.add("contact_us_preference_icon");
        idName.add("terms_and_privacy_preference_icon");
        idName.add("about_preference_icon");
        int color = ViewUtils.GRAY_TEXT;
        if (WhatsAppHook.themeMode.equals("gold")) {
            color = ViewUtils.GOLD;
        } else if (WhatsAppHook.themeMode.equals("color")) {
            color = Color.parseColor("#FFFFFF");
        }
        tintImageViews(hostActivity, idName, color);
        tintContentImage(hostActivity, "settings_row_icon", color);

    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        applyDarkMode(hostActivity);
    }
}
