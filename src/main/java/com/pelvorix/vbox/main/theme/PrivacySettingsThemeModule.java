/*
 * Tints the privacy and security settings icons on top of the inherited dark-mode pass. applyTheme
 * runs DarkModeThemeModule.applyTheme first. It then chooses a color from WhatsAppHook.themeMode
 * and passes it, with six icon id names, to tintImageViews and to tintContentImage for the
 * settings row icon.
 */
package com.pelvorix.vbox.main.theme;

import android.app.Activity;
import android.graphics.Color;

import com.pelvorix.vbox.assistant.AppHook;
import com.pelvorix.vbox.helper.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class PrivacySettingsThemeModule extends DarkModeThemeModule {
	public PrivacySettingsThemeModule(AppHook hook, Activity activity) {
		super(hook, activity);
	}
	private void applyDarkMode(Activity activity) {

		List<String> imageIds = new ArrayList <>();
		imageIds.add("privacy_preference_icon");
		imageIds.add("security_preference_icon");
		imageIds.add("two_step_verification_preference_icon");
		imageIds.add("change_number_preference_icon");
		imageIds.add("request_account_info_preference_icon");
		imageIds.add("delete_account_preference_icon");

		// Modes other than "gold" and "color" fall back to GRAY_TEXT.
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
