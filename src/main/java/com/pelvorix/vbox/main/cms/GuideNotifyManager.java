/*
 * Stores the CMS notification-guide settings and decides when to post one of three guide
 * notifications. parseData copies the flat JSON keys into the GUIDE_NOTIFY preferences, and the
 * static helpers read them back with their own fallbacks. maybeShowNotify runs its gates in order
 * (subscription, switch, new-user protection, interval, show limit), then picks a scene from
 * NotifyTestManager's variant and reports it. Every posted scene calls recordShown, which stamps
 * show_time and bumps ad_show_times, the two values the interval and limit gates read on the next
 * call.
 */
package com.pelvorix.vbox.main.cms;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.PreferenceSaver;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.VipMember1Activity;
import com.pelvorix.vbox.main.runtime.AppRunTimeManager;
import com.pelvorix.vbox.main.util.CommonUtils;
import com.pelvorix.vbox.main.util.CountryUtils;
import com.pelvorix.vbox.main.util.NotificationBuilder;
import com.pelvorix.vbox.main.util.PrefsManager;
import com.pelvorix.vbox.main.util.UserStateUtils;
import com.pelvorix.vbox.main.vpn.VpnMainActivity;
import com.pelvorix.vbox.main.vpn.VpnNotSupportActivity;
import com.bellevo.ui.statistics.ReportService;

import org.json.JSONException;
import org.json.JSONObject;

public class GuideNotifyManager extends CmsManagerBase {
    public static String logTag = "CmsNotifyManager";

    private Context context;

    /**
     * Variant from the last maybeShowNotify call, shared by all callers. It is overwritten on
     * every call that passes the gates, and set to empty when the variant is none of A, B or C.
     */
    private static String lastAbTest = "";
    /**
     * Reports scene_notification_show with the variant under abtest; an empty variant sends
     * nothing.
     */
    private static void dispatchData(String notfyTest){
        if(!TextUtils.isEmpty(notfyTest)){
            JSONObject jo = new JSONObject();
            try {
                jo.put("abtest",notfyTest);
                ReportService.reportEvent("scene_notification_show",jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
    //小时为间隔
    private static int getIntervalHours(Context context){
        // Hours between notifications; 6 when parseData has never stored a value.
        SharedPreferences sp = context.getSharedPreferences("GUIDE_NOTIFY", Context.MODE_PRIVATE);
        return sp.getInt("guide_notify_interval",6);
    }



    private static RemoteViews createScene1View(Context context) {
        return new RemoteViews(context.getPackageName(), R.layout.notify_scene1);
    }

    private static RemoteViews createScene2View(Context context) {
        return new RemoteViews(context.getPackageName(), R.layout.notify_scene2);
    }

    private static RemoteViews createScene3View(Context context) {
        return new RemoteViews(context.getPackageName(), R.layout.notify_scene3);
    }

    private static boolean isSwitchOn(Context context){
        SharedPreferences sp = context.getSharedPreferences("GUIDE_NOTIFY", Context.MODE_PRIVATE);
        return sp.getBoolean("guide_notify_switch",true);
    }

    /**
     * Reads the current show count and writes count+1 together with the current time in one apply.
     * apply updates the in-memory preferences at once and writes to disk later, so an immediate
     * re-read sees the new values.
     */
    public static void recordShown(Context context){
        SharedPreferences sp = context.getSharedPreferences("GUIDE_NOTIFY", Context.MODE_PRIVATE);
        int adCount = sp.getInt("ad_show_times",0);
        sp.edit().putLong("show_time",System.currentTimeMillis())
                .putInt("ad_show_times", ++adCount).apply();
    }

    private static boolean isIntervalElapsed(Context context){
        SharedPreferences sp = context.getSharedPreferences("GUIDE_NOTIFY", Context.MODE_PRIVATE);
        String logTest = "" + sp.getLong("show_time",0)+"   " + getIntervalHours(context) * 3600000L+" "+System.currentTimeMillis();

        // Elapsed once at least interval hours have passed since show_time; the long literal keeps
        // the product in long. With the default 6 hours the gap is 21,600,000 ms. Before the first
        // show, show_time falls back to 0, so the check passes.
        if(System.currentTimeMillis()-sp.getLong("show_time",0)>=getIntervalHours(context) * 3600000L){
            return true;
        }
        return false;
    }

    public static boolean isAdLimitReached(Context context){
        SharedPreferences sp = context.getSharedPreferences("GUIDE_NOTIFY", Context.MODE_PRIVATE);
        int count = sp.getInt("ad_show_times",0);
        EsLog.d(logTag, "isProcessAdLimit"+count);
        // The limit is reached once ad_show_times reaches guide_notify_count (5 by default).
        // Nothing here decreases the counter, so once reached, this gate stays closed.
        if(count >=sp.getInt("guide_notify_count",5)){
            return true;
        }
        return false;
    }

    public static boolean isProtected(Context context){
        // Only new users are protected; everyone else passes this gate at once.
        if(!UserStateUtils.isNewUser(context)){
            return false;
        }
        SharedPreferences sp = context.getSharedPreferences("GUIDE_NOTIFY", Context.MODE_PRIVATE);
        long protectHour = sp.getInt("guide_notify_protect_time",1);
        // protectHour is a long, so protectHour * 3600 * 1000 is computed in long. With the
        // default of 1 hour, a new user stays protected until getTotalUsedTime reaches 3,600,000.
        if(AppRunTimeManager.getInstance().getTotalUsedTime()<protectHour * 3600* 1000){
            return true;
        }
        return false;
    }

    private static void showScene1(Context context) {
        // Below Lollipop, scene 1 falls back to scene 3, which opens the VIP screen instead;
        // maybeShowNotify still records the variant as A.
        if (CommonUtils.isLollipopOrHigher()) {
            NotificationBuilder builder = new NotificationBuilder(context);
            RemoteViews remoteViews = createScene1View(context);
            builder.setCustomView(remoteViews);
            builder.setContentIntent(buildVpnIntent(context, "A"));
            String title = context.getResources().getString(R.string.notfy_scene1);
            String njs = context.getResources().getString(R.string.notfy_scene1);
            Notification notification = builder.build(title, njs, R.mipmap.ic_launcher);
            // The scenes use ids 4, 5 and 6, so a new post replaces only the earlier notification
            // of the same scene. Title and text come from the same string resource.
            builder.getNotificationManager().notify(4, notification);
            recordShown(context);
        } else {
            showScene3(context);
        }
    }

    private static void showScene2(Context context) {
        if (CommonUtils.isLollipopOrHigher()) {
            NotificationBuilder builder = new NotificationBuilder(context);
            RemoteViews remoteViews = createScene2View(context);
            builder.setCustomView(remoteViews);
            builder.setContentIntent(buildVpnIntent(context, "B"));
            String title = context.getResources().getString(R.string.notfy_scene2);
            String njs = context.getResources().getString(R.string.notfy_scene2);
            Notification notification = builder.build(title, njs, R.mipmap.ic_launcher);
            builder.getNotificationManager().notify(5, notification);
            recordShown(context);
        } else {
            showScene3(context);
        }
    }

    /**
     * Has no version check and serves as the fallback for the other two scenes.
     */
    private static void showScene3(Context context) {
            NotificationBuilder builder = new NotificationBuilder(context);
            RemoteViews remoteViews = createScene3View(context);
            builder.setCustomView(remoteViews);
            builder.setContentIntent(buildVipIntent(context));
            String title = context.getResources().getString(R.string.notfy_scene3);
            String njs = context.getResources().getString(R.string.notfy_scene3);
            Notification notification = builder.build(title, njs, R.mipmap.ic_launcher);
            builder.getNotificationManager().notify(6, notification);
            recordShown(context);
    }

    public GuideNotifyManager(Context context) {
        super(CmsKeys.GUIDE_NOTIFY);
        this.context = context;
    }

    @Override
    protected CmsData parseData(String jsonData, boolean isUsingCache) {
        try {
            EsLog.d("cms","CmsNotifyManager data is "+jsonData);
            JSONObject jb = new JSONObject(jsonData);
            // optBoolean and optInt give false and 0 for a missing or mistyped key, and those
            // values are stored in place of the getters' fallbacks. For example, a payload without
            // count stores 0, and isAdLimitReached then returns true even with zero shows.
            boolean kgSwitch = jb.optBoolean("switch");
            int kgProtectTime = jb.optInt("protect_time");
            int kgCount = jb.optInt("count");
            int kgInterval = jb.optInt("interval");
            int kgCountrySize = jb.optInt("country_size");

            EsLog.d("cms","CmsNotifyManager data is "+kgSwitch+" "+kgProtectTime+" "+kgCount+" "+kgInterval+"  "+kgCountrySize);

            SharedPreferences sp = context.getSharedPreferences("GUIDE_NOTIFY", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("guide_notify_switch", kgSwitch)
                    .putInt("guide_notify_protect_time", kgProtectTime)
                    .putInt("guide_notify_count", kgCount)
                    .putInt("guide_notify_interval", kgInterval)
                    .putInt("country_size",kgCountrySize);
            PreferenceSaver.save(editor);
        } catch (JSONException e) {
            e.toString();
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Opens the VIP screen with notify extra C. It shares request code 1 with buildVpnIntent, but
     * the target activity differs, so the two never resolve to the same PendingIntent.
     */
    private static PendingIntent buildVipIntent(Context context) {
        Intent intent = new Intent(context, VipMember1Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("notify", "C");
        return PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }



    /**
     * Returns at the first failing gate, checking in this order. Only a call that passes every
     * gate posts a notification and reports it; an unknown variant posts nothing and reports
     * nothing.
     */
    public static void maybeShowNotify(Context context){
        if (PrefsManager.getInstance().getBoolean("VPNSUBSUCCESS", false)) {
            EsLog.d(logTag,"sub isSub");
            return;
        }
        if(!isSwitchOn(context)){
            EsLog.d(logTag,"switch false");
            return;
        }
        if(isProtected(context)){

            EsLog.d(logTag,"isProtected");
            return;
        }
        if(!isIntervalElapsed(context)){
            EsLog.d(logTag,"isInterval");
            return;
        }
        if(isAdLimitReached(context)){
            EsLog.d(logTag,"isProcessAdLimit");
            return;
        }

        // notfyTest.equals requires getNotifyTest to return non-null.
        String notfyTest = NotifyTestManager.getNotifyTest();
        if(notfyTest.equals("A")){
            showScene1(context);
            lastAbTest = "A";

        } else if(notfyTest.equals("B")){
            showScene2(context);
            lastAbTest = "B";

        } else if(notfyTest.equals("C")){
            showScene3(context);
            lastAbTest = "C";

        } else {
            lastAbTest = "";
        }

        dispatchData(lastAbTest);
    }

    private static PendingIntent buildVpnIntent(Context context, String notifyType) {
        Intent intent = null;
        // In developer mode, or in a region outside China, the notification opens the VPN screen
        // with the scene letter; otherwise it opens the unsupported screen, without the extra.
        if (CmsVpnConfig.isDeveloper() || !CountryUtils.isChinaRegion()) {
            intent = new Intent(context, VpnMainActivity.class);
            intent.putExtra("notify", notifyType);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = new Intent(context, VpnNotSupportActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Scenes A and B both build this intent with request code 1 and the same target activity.
        // Android matches PendingIntents while ignoring extras, so FLAG_UPDATE_CURRENT makes both
        // live notifications carry the most recent notify letter.
        return PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

}
