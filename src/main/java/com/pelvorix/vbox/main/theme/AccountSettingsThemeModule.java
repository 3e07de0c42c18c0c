/*
 * Tints the account settings screen's row icons on top of the inherited dark-mode pass. applyTheme
 * first runs DarkModeThemeModule.applyTheme. It then picks one icon color from
 * WhatsAppHook.themeMode and passes it, with six icon id names, to tintImageViews and
 * tintContentImage.
 */
package com.pelvorix.vbox.main.theme;

import android.app.Activity;
import android.graphics.Color;

import com.pelvorix.vbox.assistant.AppHook;
import com.pelvorix.vbox.helper.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountSettingsThemeModule extends DarkModeThemeModule {
	public AccountSettingsThemeModule(AppHook hook, Activity activity) {
		super(hook, activity);
	}


	private void applyDarkMode(Activity activity) {

		List<String> imageIds = new ArrayList <>();
		imageIds.add("settings_account_info_icon");
		imageIds.add("settings_chat_icon");
		imageIds.add("settings_notifications_icon");
		imageIds.add("settings_data_usage_icon");
		imageIds.add("settings_help_icon");
		imageIds.add("settings_tell_a_friend_icon");

		// GRAY_TEXT is the fallback for any mode other than "gold" or "color", including "night".
		// For example, "gold" yields ViewUtils.GOLD.
		int color = ViewUtils.GRAY_TEXT;
		if(WhatsAppHook.themeMode.equals("gold")) {
			color = ViewUtils.GOLD;
		}else if(WhatsAppHook.themeMode.equals("color")) {
			color = Color.parseColor("#FFFFFF");
		}

		tintImageViews(activity, imageIds, color);
		tintContentImage(activity, "settings_row_icon", color);
	}

	@Override
	public void applyTheme() {
		super.applyTheme();
		applyDarkMode(activity);
	}
}
