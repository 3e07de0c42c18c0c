/*
 * Records that a custom wallpaper was chosen. When the set-wallpaper button on this preview screen
 * is released, it stores settingbg = "setting" in the preferences file that the chat screen themer
 * reads. Once the chat themer sees that value, it stops replacing the chat background. Colors come
 * only from the inherited applyTheme.
 */
package com.pelvorix.vbox.main.theme;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;

import com.pelvorix.vbox.assistant.AppHook;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.ViewUtils;

public class WallpaperPreviewThemer extends DarkModeThemeModule {
    private String logTag = "WASolidColorWallpaperPreview";

    public WallpaperPreviewThemer(AppHook appHook, Activity hostActivity) {
        super(appHook, hostActivity);
    }

    private void bindWallpaperButton() {
        Activity activity = hostActivity;
        Resources resources = hostActivity.getResources();
        int resourceId = ViewUtils.
                getWhatsAppIdResId(resources, "set_wallpaper_button");
        View settingBtn = activity.findViewById(resourceId);
        EsLog.e(logTag, "settingBtn is == " + settingBtn);
        if (settingBtn != null) {
            // A touch listener leaves the button's own click listener in place, and returning
            // false lets the touch continue to it. The value is written asynchronously with apply
            // and is never cleared here.
            settingBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        EsLog.e(logTag, "settingBtn is click");
                        SharedPreferences sharedPreferences = activity.
                                getSharedPreferences("whatsapp_other_space", Context.MODE_PRIVATE);
                        sharedPreferences.edit().putString("settingbg", "setting").apply();
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        bindWallpaperButton();
    }
}
