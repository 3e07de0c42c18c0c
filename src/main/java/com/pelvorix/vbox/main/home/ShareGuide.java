/*
 * Decides when to show a share prompt popup under a given view, shows it and hides it after 5
 * seconds. All state is static: one popup, one listener and one handler, plus counters in
 * PrefsManager that shouldShow reads and that show and resetShareState write. show checks the
 * activity, asks shouldShow, anchors the popup, records the showing and schedules dismissRunnable.
 * Tapping the popup opens a share chooser with the store link and sets shareCount to 4.
 * dismissPopup cancels the pending hide and closes any visible popup.
 */
package com.pelvorix.vbox.main.home;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.util.PrefsManager;
import com.bellevo.ui.statistics.ReportService;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareGuide {

    /**
     * Created without a looper argument, so it posts to the looper of whichever thread first
     * initialises this class.
     */
    private static Handler handler = new Handler();
    // Hides the guide popup automatically once the display delay has passed
    private static Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            // The field is cleared and the listener notified even if the popup was already gone by
            // then.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = null;
            if (listener != null) {
                listener.onPopupDismissed();
            }
        }
    };
    /**
     * The single shared popup; it is null after it was hidden or when showing it failed.
     */
    private static PopupWindow popupWindow;
    private static ShareGuideListener listener;

    public static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=com.bellevo.spaces.multi.accounts.app";

    interface ShareGuideListener {
        void onPopupShown();
        void onPopupDismissed();
    }

    /**
     * Returns true only when fewer than show_pop_num popups were shown, none was shown in the
     * current cycle, and the launch count equals app_start_num exactly. The defaults are 2
     * launches, 24 hours and 3 showings.
     */
    public static boolean shouldShow() {
        int app_start_num = PrefsManager.getInstance().getInt("cloudSharelaunchAppCount", 2);
        int time_interval = PrefsManager.getInstance().getInt("cloudShareTimeInterval", 24);
        int show_pop_num = PrefsManager.getInstance().getInt("cloudShareCount", 3);
        int hasAlreadyPop = PrefsManager.getInstance().getInt("localHasAlreadyShowPop", 0);

        EsLog.d("share", "app_start_num = " + app_start_num + " time_interval = " + time_interval + " show_pop_num = " + show_pop_num);
        int ApplaunchCount = PrefsManager.getInstance().getInt("app_lanuch_count", 0);
        int localshowCount = PrefsManager.getInstance().getInt("shareCount", 0);
        long showLocalTime = PrefsManager.getInstance().getLong("shareShowPopLocalTime", 0);
        EsLog.d("share", "ApplaunchCount = " + ApplaunchCount + " localshowCount = " + localshowCount);
        long currentTime = System.currentTimeMillis();
        if (localshowCount < show_pop_num) {
            // time_interval is given in hours
            if (showLocalTime != 0 &&  currentTime - showLocalTime > 60 * 60 * 1000l * time_interval) {
                // With the default of 24, the limit is 86,400,000 ms; a last showing 25 hours ago
                // starts a new cycle, and this call still returns false.
                resetShareState();
                return false;
            }
            if (hasAlreadyPop == 0) {
                // The test is equality, not at-least: with app_start_num at 2, launch counts of 1
                // and 3 both return false.
                if (app_start_num == ApplaunchCount) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void dismissPopup() {
        // Removing the pending hide keeps dismissRunnable from running later for a popup already
        // closed. Unlike that runnable, this path does not notify the listener.
        handler.removeCallbacks(dismissRunnable);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    private static void resetShareState() {
        // Starts a new cycle: the timestamp moves to now, and the launch count and the shown flag
        // go back to 0. shareCount is left as is, so the overall cap still holds.
        PrefsManager.getInstance().put("shareShowPopLocalTime", System.currentTimeMillis());
        PrefsManager.getInstance().put("app_lanuch_count", 0);
        PrefsManager.getInstance().put("localHasAlreadyShowPop", 0);
        PrefsManager.getInstance().put("LastLanuchAppName", "");
    }

    public static void show(final AppCompatActivity activity, View v) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (!shouldShow()) {
            return;
        }

        if (activity.isDestroyed()) {
            return;
        }

        if (popupWindow != null && popupWindow.isShowing()) {
            // Any earlier popup is closed before the field is replaced, so it is not left on
            // screen with no reference to it.
            popupWindow.dismiss();
        }
        popupWindow = new PopupWindow(activity);
        View inflate = View.inflate(activity, R.layout.layout_share_guide_popwinow, null);
        popupWindow.setContentView(inflate);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        try {
            // If showing throws, nothing is recorded, the listener is not told and no hide is
            // scheduled.
            popupWindow.showAsDropDown(v, 0, 0);
        } catch (Exception e) {
            EsLog.d("share", "share guide popup could not be shown: " + e);
            popupWindow = null;
            return;
        }
        // Records the showing: shareCount counts toward show_pop_num, the time starts the
        // interval, and the flag blocks another showing in this cycle.
        PrefsManager.getInstance().put("shareCount", PrefsManager.getInstance().getInt("shareCount", 0) + 1);
        PrefsManager.getInstance().put("shareShowPopLocalTime", System.currentTimeMillis());
        PrefsManager.getInstance().put("localHasAlreadyShowPop", 1);
        if (listener != null) {
            listener.onPopupShown();
        }

        // Hides the popup after 5000 ms through dismissRunnable, which also notifies the listener.
        handler.postDelayed(dismissRunnable, 5000);

        inflate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share_intent = new Intent();
                share_intent.setAction("android.intent.action.SEND");
                share_intent.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.share_content) + PLAY_STORE_URL);
                share_intent.setType("text/plain");
                activity.startActivity(Intent.createChooser(share_intent, activity.getResources().getString(R.string.share_to)));
                // 4 is above the default cap of 3, so with default settings shouldShow stays false
                // after a share.
                PrefsManager.getInstance().put("shareCount", 4);
                popupWindow.dismiss();
                popupWindow = null;
                try {
                    JSONObject params = new JSONObject();
                    params.put("hasGuide", "yes");
                    ReportService.reportEvent("share_guide", params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        ReportService.reportEvent("share_guide_show");
    }

    /**
     * Only one listener is kept at a time; setting a new one replaces the previous one.
     */
    public static void setListener(ShareGuideListener listener) {
        ShareGuide.listener = listener;
    }
}
