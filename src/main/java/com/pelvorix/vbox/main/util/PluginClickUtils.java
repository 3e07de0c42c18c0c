/*
 * Routes a tap on a plugin icon to its screen by matching the item's package name against five
 * fixed names. Each match starts an activity and logs analytics events. The VPN and privacy-box
 * branches also clear the item's selected flag and ask the fragment to redraw it. A matched branch
 * sets a category, which is reported under an event name chosen by whether a HomeFragment was
 * passed, so a null fragment marks a store-page click.
 */
package com.pelvorix.vbox.main.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.analytics.FirebaseTracker;
import com.pelvorix.vbox.main.cms.CmsVpnConfig;
import com.pelvorix.vbox.main.home.HomeFragment;
import com.pelvorix.vbox.main.home.PrivacyInstallActivity;
import com.pelvorix.vbox.main.home.SelectColorLaunchActivity;
import com.pelvorix.vbox.main.home.StickerModuleActivity;
import com.pelvorix.vbox.main.home.models.PendingAppItem;
import com.pelvorix.vbox.main.lock.PasswordManager;
import com.pelvorix.vbox.main.lock.ResetGuideNumberActivity;
import com.pelvorix.vbox.main.lock.VerifyNumberActivity;
import com.pelvorix.vbox.main.vpn.VpnMainActivity;
import com.pelvorix.vbox.main.vpn.VpnNotSupportActivity;
import com.bellevo.ui.statistics.ReportService;

import org.json.JSONException;
import org.json.JSONObject;

import tracking.events.EventTracker;

public class PluginClickUtils {
    /**
     * An empty or unmatched package name falls through every branch and leaves type empty, so
     * nothing is started or reported.
     */
    public static void handleAppClick(PendingAppItem item, Context context, HomeFragment homeFragment) {
        String packageName = item.getPackageName();
        String type = "";
        if (!TextUtils.isEmpty(packageName) && packageName.equals("com.vpn.pkg")) {
            // Non-developer users in the China region get the unsupported screen instead of the
            // VPN screen; developers always reach the VPN screen.
            if (!CmsVpnConfig.isDeveloper() && CountryUtils.isChinaRegion()) {
                context.startActivity(new Intent(context, VpnNotSupportActivity.class));
            } else {
                context.startActivity(new Intent(context, VpnMainActivity.class));
            }
            // The highlight event is logged whenever the item is selected, but the flag is cleared
            // and redrawn only when a fragment is present, so store-page clicks leave it set.
            if (item.isSelected()) {
                EventTracker.onEvent(AppConstants.SHOW_REDNEW_VPN);
                if (homeFragment != null) {
                    item.setSelected(false);
                    homeFragment.refreshItem(item);

                }
            }
            FirebaseTracker.getInstance().logEvent("key_privacy_vpn_icon_click");
            type = "vpn";
        } else if (!TextUtils.isEmpty(packageName) && packageName.equals("com.privacy.box")) {
            // With a password set the user must verify it. Without one, the reset guide opens with
            // extras that skip the old-password step and tag the launch source.
            if (PasswordManager.hasPassword()) {
                Intent intent = new Intent(context, VerifyNumberActivity.class);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, ResetGuideNumberActivity.class);
                intent.putExtra("SkipVerifyOldPassword", true);
                intent.putExtra("JUMPTYPE", "PlugAppClickUtils");
                context.startActivity(intent);
            }
            if (item.isSelected()) {
                EventTracker.onEvent(AppConstants.SHOW_REDNEW_APPLOCK);
                if (homeFragment != null) {
                    item.setSelected(false);
                    homeFragment.refreshItem(item);

                }
            }
            FirebaseTracker.getInstance().logEvent("key_privacy_box_icon_click");
            type = "privacy_box";
        } else if (!TextUtils.isEmpty(packageName) && packageName.equals("com.whatsapp.sticker")) {
            ReportService.reportEvent("icon_magic_sticker_click");
            FirebaseTracker.getInstance().logEvent("icon_magic_sticker_click");
            StickerModuleActivity.start(context, "com.whatsapp");
            type = "sticker";
        } else if (!TextUtils.isEmpty(packageName) && packageName.equals("com.privacy.install")) {
            context.startActivity(new Intent(context, PrivacyInstallActivity.class));
            ReportService.reportEvent("privacy_icon_click");
            FirebaseTracker.getInstance().logEvent("privacy_icon_click");
            type = "privacy_install";
        } else if (!TextUtils.isEmpty(packageName) && packageName.equals("com.whatsapp.color")) {
            ReportService.reportEvent("color_module_home_click");
            FirebaseTracker.getInstance().logEvent("color_module_home_click");
            SelectColorLaunchActivity.start(context, "com.whatsapp");
            type = "color";
        }

        if (!TextUtils.isEmpty(type)) {
            JSONObject params = new JSONObject();
            try {
                params.put("category", type);
                // A non-null fragment means the click came from the home screen; otherwise it is
                // counted as a store-page click.
                if (homeFragment != null) {
                    ReportService.reportEvent("home_plugin_click", params);
                } else {
                    ReportService.reportEvent("store_page_plugin_icon_click", params);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
