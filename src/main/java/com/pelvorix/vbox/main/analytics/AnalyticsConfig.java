/*
 * Holds shared analytics event names and the package allowlist for event tracking. The
 * subscription and click names are constants, while the four screen and app-start names below are
 * non-final statics. allowedPackages is filled once by the static initializer and is read by
 * FirebaseTracker.
 */
package com.pelvorix.vbox.main.analytics;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsConfig {
    public static final String vpnSubSuccessEvent = "vpn_vip_sub_succ";
    public static final String themeSubSuccessEvent = "themevip_vip_sub_succ";
    public static final String vpnSettingOpenClickEvent = "vpn_setting_open_btn_click";

    public static final String privacyBoxIconClickEvent = "key_privacy_box_icon_click";
    public static final String privacyVpnIconClickEvent = "key_privacy_vpn_icon_click";
    /**
     * A public, mutable list. Only names found in it are sent as the pkg parameter by
     * FirebaseTracker.logEventWithPackage, so adding a package here widens what gets reported.
     */
    public static List<String> allowedPackages = new ArrayList<>();

    static {
        allowedPackages.add("br.gov.caixa.tem");
        allowedPackages.add("com.whatsapp");
        allowedPackages.add("com.facebook.katana");
        allowedPackages.add("com.microsoft.emmx");
        allowedPackages.add("com.facebook.orca");
        allowedPackages.add("com.instagram.android");

    }

    public static String splashShowEvent = "splash_show";
    public static String homeShowEvent = "home_show";
    public static String homeAppStartEvent = "home_thread_app_start";
    public static String homeAppInstallSuccEvent = "home_thread_app_install_succ";
}
