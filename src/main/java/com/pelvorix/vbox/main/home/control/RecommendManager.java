/*
 * Decides when a recommendation may be shown, using counters and settings kept in the "vip_member"
 * preference store, and offers a throttled low-traffic prompt that leads into the VPN screens.
 * shouldShowRecommend runs a fixed chain of vetoes: a test override, a first-use skip for new
 * users, a required installed package, two global preference flags, a minimum interval and a
 * lifetime cap. It records a show only when it answers true. The interval and cap have setters and
 * fall back to 6 hours and 3 shows. tryAutoLinkVpn applies its own limits, read from PrefsManager,
 * before showing a dialog whose buttons route to one of two VPN screens.
 */
package com.pelvorix.vbox.main.home.control;

import android.content.Context;
import android.content.Intent;

import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.cms.CmsVpnConfig;
import com.pelvorix.vbox.main.util.CountryUtils;
import com.pelvorix.vbox.main.util.DialogUtils;
import com.pelvorix.vbox.main.util.PrefStore;
import com.pelvorix.vbox.main.util.PrefsManager;
import com.pelvorix.vbox.main.util.UserStateUtils;
import com.pelvorix.vbox.main.vpn.VpnMainActivity;
import com.pelvorix.vbox.main.vpn.VpnNotSupportActivity;
import com.pelvorix.vbox.parcel.EsInstalledApkInfo;
import com.bellevo.ui.inf.LibAppPluginOps;

public class RecommendManager {

    private static volatile RecommendManager instance = null;
    private String tag = "RecomLaunchManager";
    /**
     * Keys inside vipStore; they must stay stable, or the stored counts and times are lost.
     */
    private String intervalKey = "interval_time";
    private String mostCountKey = "most_count";
    private String lastShowTimeKey = "last_show_time";
    private String haveShowCountKey = "have_show_count";
    private String showRecomFirstKey = "show_recom_first";
    private PrefStore vipStore;

    public static RecommendManager getInstance() {
        if (instance == null) {
            synchronized (RecommendManager.class) {
                if (instance == null) {
                    instance = new RecommendManager();
                }
            }
        }
        return instance;
    }

    public RecommendManager() {
        vipStore = new PrefStore(ESApplication.getInstance().getApplicationContext(), "vip_member");
    }


    public void setIntervalHours(int hours) {
        vipStore.put(intervalKey, hours);
    }

    public int getIntervalHours() {
        // A stored -1 cannot be told apart from an unset value, so both give the 6-hour default.
        int interval = (int) vipStore.get(intervalKey, -1);
        if (interval != -1) {
            return interval;
        }
        return 6;
    }


    public int getMostCount() {
        // Same rule as the interval: -1 or an unset value gives a cap of 3.
        int most = (int) vipStore.get(mostCountKey, -1);
        if (most != -1) {
            return most;
        }
        return 3;
    }

    public boolean shouldShowRecommend() {
        // Turned on by setRecommendTest(0), this flag bypasses every other check and records no
        // show.
        boolean isTest = (boolean) vipStore.get("recommend_test", false);
        if (isTest) {
            return true;
        }
        long nowTime = System.currentTimeMillis();
        long lastShowTime = (long) vipStore.get(lastShowTimeKey, 0L);
        int haveShowCount = (int) vipStore.get(haveShowCountKey, 0);
        final EsInstalledApkInfo vipPkgInfo = LibAppPluginOps.getInstalledAppInfo("com.whatsapp", 0);
        boolean isNewUser = UserStateUtils.isNewUser(ESApplication.getInstance());
        // Defaults to true, so the first call for a new user flips it to false and returns false;
        // later calls go on to the normal checks.
        boolean needShowFirst = (boolean) vipStore.get(showRecomFirstKey, true);
        if (isNewUser && needShowFirst) {
            vipStore.put(showRecomFirstKey, false);
            return false;
        }
        // No recommendation unless the lookup for this package returns info.
        if (vipPkgInfo == null) {
            return false;
        }
        int showRecommendTime = PrefsManager.getInstance().getInt("show_recommend_time", -1);
        // Only a stored 0 vetoes here; -1 (unset) and any other value fall through.
        if (showRecommendTime != -1) {
            if (showRecommendTime == 0) {
                return false;
            }
        }
        boolean acceptAuthor = PrefsManager.getInstance().getBoolean("accept_grant_author", false);
        if (acceptAuthor) {
            return false;
        }
        // lastShowTime 0 means nothing was shown yet, so the first show is not held back. With the
        // 6-hour default the window is 21,600,000 ms: a show 2 hours ago returns false, and one 7
        // hours ago passes.
        if (nowTime - lastShowTime < 60 * 60 * 1000L * getIntervalHours() && lastShowTime != 0L) {
            return false;
        }
        // With the default cap of 3, counts 0, 1 and 2 pass and that third show raises the count
        // to 3; nothing in this class lowers it again.
        if (haveShowCount >= getMostCount()) {
            return false;
        }
        // Recorded only on a true answer, so each true return uses up one show and restarts the
        // interval; call this only when the recommendation will actually be displayed.
        vipStore.put(lastShowTimeKey, System.currentTimeMillis());
        vipStore.put(haveShowCountKey, haveShowCount + 1);
        return true;
    }

    public void setMostCount(int count) {
        vipStore.put(mostCountKey, count);
    }

    /**
     * 0 turns the override on, 1 turns it off, and any other value changes nothing.
     */
    public void setRecommendTest(int type) {
        if (type == 0) {
            vipStore.put("recommend_test", true);
        } else if (type == 1) {
            vipStore.put("recommend_test", false);
        }
    }



    public void tryAutoLinkVpn(final Context context) {
        long vpnRemainLong = PrefsManager.getInstance().getLong("VPN_REMAIN_LONG", -1);
        // Divides by 1024 twice with truncation. The -1 default gives 0 and continues, 52,428,800
        // gives exactly 50 and continues, and only a quotient of 51 or more returns early.
        if (vpnRemainLong/1024/1024 > 50) {
            return;
        }
        boolean auto = PrefsManager.getInstance().getBoolean("VPN_AUTO_LINK", false);
        if (!auto) {
            return;
        }
        int localCount = PrefsManager.getInstance().getInt("LOCAL_VPN_INSFFICENT_COUNT", 0);
        long localTime = PrefsManager.getInstance().getLong("local_vpn_insfficent_time", 0);
        // At most five prompts are counted in total; nothing in this class resets the counter.
        if (localCount >= 5) {
            return;
        }
        long nowTime = System.currentTimeMillis();
        // Requires a full day (86,400,000 ms) since the last prompt; the stored default of 0 lets
        // the first prompt through.
        if (nowTime - localTime < 24 * 60 * 60 * 1000) {
            return;
        }
        // Count and time are saved before the dialog appears, so a prompt counts even if the user
        // ignores it.
        PrefsManager.getInstance().putInt("LOCAL_VPN_INSFFICENT_COUNT", localCount + 1);
        PrefsManager.getInstance().putLong("local_vpn_insfficent_time", System.currentTimeMillis());
        DialogUtils.getInstance().showInsufficientTrafficDialog(context, new DialogUtils.EmptyDialogCallback() {
            @Override
            public void onConfirm() {

                // Outside developer mode, the China region gets the not-supported screen; everyone
                // else gets the VPN main screen with action 1.
                if (!CmsVpnConfig.isDeveloper() && CountryUtils.isChinaRegion()) {
                    Intent intent = new Intent(context, VpnNotSupportActivity.class);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, VpnMainActivity.class);
                    intent.putExtra(AppConstants.GO_VPNMAIN_ACTION, 1);
                    context.startActivity(intent);
                }
            }

            @Override
            public void onDismiss2() {

                // Same routing as onConfirm, but the VPN main screen receives action 2 instead of
                // 1.
                if (!CmsVpnConfig.isDeveloper() && CountryUtils.isChinaRegion()) {
                    Intent intent = new Intent(context, VpnNotSupportActivity.class);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, VpnMainActivity.class);
                    intent.putExtra(AppConstants.GO_VPNMAIN_ACTION, 2);
                    context.startActivity(intent);
                }
            }
        });
    }


}
