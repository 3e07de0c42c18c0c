/*
 * Each time the hooked activity resumes, copies options from its launching intent's extras into
 * static fields of WhatsAppHook. These cover theme mode, color theme, sticker, floating-window and
 * share settings. A "color" module also sets the ViewUtils background and card colors from a fixed
 * palette. A "setting" flag in the "whatsapp_other_space" preferences is read on every resume,
 * with or without extras.
 */
package com.pelvorix.vbox.main.theme;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelvorix.vbox.assistant.AppHook;
import com.pelvorix.vbox.assistant.AssistantBundles;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.ViewUtils;

public class DarkModeWhatsAppPage extends ActivityTheme {
    private String TAG = "WAMain";

    public DarkModeWhatsAppPage(AppHook activityContentCallBack, Activity activity) {
        super(activityContentCallBack, activity);

    }

    /**
     * The two arrays are parallel, with one entry per theme name in the order BLUE, GOLDEN, NIGHT,
     * CYAN. For example, "golden" in any case gives index 1, so the background and card colors
     * both come from the second entry.
     */
    private void applyThemeColors() {
        int[] backgroundColors = new int[]{
                Color.parseColor("#0049B0"),
                Color.parseColor("#C38C00"),
                Color.parseColor("#161E2B"),
                Color.parseColor("#007A88")
        };
        int[] cardColors = new int[]{
                Color.parseColor("#1573D1"),
                Color.parseColor("#E5A911"),
                Color.parseColor("#263A56"),
                Color.parseColor("#31A4B0")
        };

        String str = WhatsAppHook.secondText;
        int themeIndex = 0;
        boolean themeChanged = false;
        if (!TextUtils.isEmpty(str)) {
            if (str.equalsIgnoreCase("BLUE")) {
                themeIndex = 0;
                themeChanged = true;
            } else if (str.equalsIgnoreCase("GOLDEN")) {
                themeIndex = 1;
                themeChanged = true;
            } else if (str.equalsIgnoreCase("NIGHT")) {
                themeIndex = 2;
                themeChanged = true;
            } else if (str.equalsIgnoreCase("CYAN")) {
                themeIndex = 3;
                themeChanged = true;
            }

            // An unmatched name, like an empty one, leaves the current ViewUtils colors as they
            // were.
            if (themeChanged) {
                ViewUtils.sBackgroundColor = backgroundColors[themeIndex];
                ViewUtils.sCardColor = cardColors[themeIndex];
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle bundle = this.activity.getIntent().getExtras();
        if (bundle != null) {
            int module = AssistantBundles.getOpenedModule(bundle);
            String isShare = AssistantBundles.getShareTag(bundle);
            String isSticker = AssistantBundles.getMagicSticker(bundle);
            String isFloatView = AssistantBundles.getFloatingView(bundle);
            String isFloatViewGrant = AssistantBundles.getFloatingViewGrant(bundle);
            // secondText keeps the color name for the checks that follow, including those in
            // applyThemeColors.
            WhatsAppHook.secondText = AssistantBundles.getColorName(bundle);
            EsLog.e(this.TAG, "WAMain bundle is not null darType == " + module);
            // Cleared on every resume with extras, so share content from an earlier launch does
            // not remain when no share tag is present.
            WhatsAppHook.textFour = "";
            // Branch order decides conflicts: module 1 or the name DARK wins over everything else.
            // So module 3 with the name DARK gives night and skips applyThemeColors. A module
            // outside 0 to 3 with any other name leaves themeMode unchanged.
            if (module == 1 || WhatsAppHook.secondText.equalsIgnoreCase("DARK")) {
                WhatsAppHook.themeMode = "night";
            } else if (module == 2 || WhatsAppHook.secondText.equalsIgnoreCase("BLACK GOLD")) {
                WhatsAppHook.themeMode = "gold";
            } else if (module == 0) {
                WhatsAppHook.themeMode = "day";
            } else if (module == 3) {
                WhatsAppHook.themeMode = "color";
                applyThemeColors();
                EsLog.e(this.TAG, "colormodule theme name is == " + WhatsAppHook.secondText);
            }

            // textSix and flagThree are reset before being set, so they reflect only this intent.
            // flagFour is only ever set to true here and stays true across later resumes.
            WhatsAppHook.textSix = "";
            if ("sticker".equals(isSticker)) {
                WhatsAppHook.textSix = "sticker";
                EsLog.e(this.TAG, "sticker have open ");
            }

            WhatsAppHook.flagThree = false;
            if ("floatview".equals(isFloatView)) {
                WhatsAppHook.flagThree = true;
                EsLog.e(this.TAG, "floatWindow have open ");
            }

            if ("floatviewgrant".equals(isFloatViewGrant)) {
                WhatsAppHook.flagFour = true;
                EsLog.e(this.TAG, "floatWindow grant ");
            }

            EsLog.e(this.TAG, "WAMain AssistantWhatsapp DARK_MODULE value is  == " + WhatsAppHook.themeMode);
            // The share fields are only written when a share tag is present and, apart from
            // textFour above, are not cleared otherwise.
            if (!TextUtils.isEmpty(isShare)) {
                WhatsAppHook.firstText = "share";
                WhatsAppHook.textThree = AssistantBundles.getShareFunctionName(bundle);
                WhatsAppHook.textFour = AssistantBundles.getShareContent(bundle);
                WhatsAppHook.flagOne = true;
                WhatsAppHook.flagTwo = true;
                WhatsAppHook.textFive = AssistantBundles.getShareJumpSource(bundle);
                EsLog.e(this.TAG, "share content is  == " + WhatsAppHook.textFour);
            }
        } else {
            EsLog.e("darkmodule", "WAMain bundle is  null ");
        }

        // Mode 0 is MODE_PRIVATE; flagFive, like flagFour, is set here but never cleared in this
        // method.
        String setting_bg_mode = this.activity.getSharedPreferences("whatsapp_other_space", 0).getString("settingbg", "");
        if (!TextUtils.isEmpty(setting_bg_mode) && setting_bg_mode.equals("setting")) {
            WhatsAppHook.flagFive = true;
        }

    }

}
