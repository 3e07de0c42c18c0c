/*
 * Adds one step to the dark-mode module's theming on the backup screen: it tints the
 * "last_backup_icon" and "gdrive_icon" images under the content view. The tint is GOLD in gold
 * mode and GRAY_TEXT in every other mode.
 */
package com.pelvorix.vbox.main.theme;

import android.app.Activity;

import com.pelvorix.vbox.assistant.AppHook;
import com.pelvorix.vbox.helper.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class BackupTheme extends DarkModeThemeModule {
    public BackupTheme(AppHook appHook, Activity activity) {
        super(appHook, activity);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        List<String> idList = new ArrayList<>();
        idList.add("last_backup_icon");
        idList.add("gdrive_icon");
        // day, night and color all share GRAY_TEXT; only gold differs.
        int tintColor = ViewUtils.GRAY_TEXT;
        if (WhatsAppHook.themeMode.equals("gold")) {
            tintColor = ViewUtils.GOLD;
        }
        tintContentImages(activity, idList, tintColor);
    }
}
