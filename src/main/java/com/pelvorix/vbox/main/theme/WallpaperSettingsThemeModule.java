/*
 * Themes the wallpaper and chat settings screen and shows a hint when it is created. onCreate
 * shows a centered long toast with the themetips string, read through VirtualCore's context.
 * applyTheme runs the inherited dark-mode pass and then, unless themeMode is "day", tints three
 * preference icons and the settings row icon with a mode-dependent color.
 */
package com.pelvorix.vbox.main.theme;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Toast;

import com.pelvorix.vbox.assistant.AppHook;
import com.pelvorix.vbox.client.install.VirtualCore;
import com.pelvorix.vbox.helper.utils.ViewUtils;
import com.pelvorix.vbox.main.R;

import java.util.ArrayList;
import java.util.List;

public class WallpaperSettingsThemeModule extends DarkModeThemeModule {
    public WallpaperSettingsThemeModule(AppHook hook, Activity activity) {
        super(hook, activity);
    }

    private void applyDarkMode(Activity activity) {

        List<String> imageIds = new ArrayList<>();
        imageIds.add("wallpaper_preference_icon");
        imageIds.add("chat_backup_preference_icon");
        imageIds.add("chat_history_preference_icon");

        int color = ViewUtils.GRAY_TEXT;
        if (WhatsAppHook.themeMode.equals("gold")) {
            color = ViewUtils.GOLD;
        } else if (WhatsAppHook.themeMode.equals("color")) {
            color = Color.parseColor("#FFFFFF");
        }

        tintImageViews(activity, imageIds, color);
        tintContentImage(activity, "settings_row_icon", color);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        String tips = VirtualCore.get().getContext().getString(R.string.themetips);
        Toast toast = Toast.makeText(activity, tips, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

    }


    @Override
    public void applyTheme() {
        super.applyTheme();
        // In "day" mode only the inherited pass runs and no icons are tinted. Any other mode,
        // including unknown ones, reaches applyDarkMode, with GRAY_TEXT as the fallback color.
        if (WhatsAppHook.themeMode.equals("day")) {
            return;
        }
        applyDarkMode(activity);

    }


}
