/*
 * Adds icon and button tints to the profile settings screen on top of the dark-mode pass, which
 * applyTheme runs first. One color, picked from WhatsAppHook.themeMode, is shared by the five card
 * icons and the two row icon ids. The change-photo button is handled separately with fixed colors.
 */
package com.pelvorix.vbox.main.theme;

import android.app.Activity;
import android.graphics.Color;

import com.pelvorix.vbox.assistant.AppHook;
import com.pelvorix.vbox.helper.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人资料设置页（ProfileSettings）主题模块。
 * <p>
 * 在 {@link DarkModeThemeModule} 的基础上为名片、状态、电话卡片图标，
 * 更换头像按钮及设置行图标着色。
 */
public class ProfileSettingsThemeModule extends DarkModeThemeModule {
    public ProfileSettingsThemeModule(AppHook hook, Activity activity) {
        super(hook, activity);
    }

    /**
     * 对个人资料设置页中的各个图标和按钮应用主题着色。
     *
     * @param activity 当前 Activity 实例
     */
    private void applyDarkMode(Activity activity) {
        List<String> imageIds = new ArrayList<>();
        imageIds.add("name_card_icon");
        imageIds.add("name_card_edit_icon");
        imageIds.add("status_card_icon");
        imageIds.add("status_card_edit_icon");
        imageIds.add("phone_card_icon");

        // 根据当前主题模式选择图标颜色
        int iconColor = ViewUtils.GRAY_TEXT;
        if (WhatsAppHook.themeMode.equals("gold")) {
            iconColor = ViewUtils.GOLD;
        } else if (WhatsAppHook.themeMode.equals("color")) {
            iconColor = Color.parseColor("#FFFFFF");
        }
        tintImageViews(activity, imageIds, iconColor);

        // 更换头像按钮着色
        tintViewWithColor(activity, "change_photo_btn", "#FFFFFFFF");
        tintImageView(activity, "change_photo_btn", ViewUtils.DARK_BACKGROUND);

        // The row icons reuse iconColor, so in "gold" mode they match the card icons.
        List<String> contentIds = new ArrayList<>();
        contentIds.add("profile_settings_row_icon");
        contentIds.add("profile_settings_row_secondary_icon");
        tintContentImages(activity, contentIds, iconColor);
    }

    /** 重写：首先应用父类深色模式，再叠加个人资料页专属样式 */
    @Override
    public void applyTheme() {
        super.applyTheme();
        applyDarkMode(activity);
    }
}
