/*
 * Loading dialog shown while apps are installed: a gear spins, and a text is formatted from a
 * progress count and a total through the install_loading string. The show listener starts the
 * rotation, stamps the start time and zeroes back presses. Callers set the total with
 * setInstalledCount and call advanceProgress once per step. On dismiss the animation stops, the
 * elapsed time, the total and the back presses are reported, and the counters go back to 0 of 0
 * for the next showing.
 */
package com.pelvorix.vbox.main.home;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.util.CommonUtils;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.pelvorix.vbox.main.util.UserStateUtils;
import com.bellevo.ui.statistics.ReportService;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallLoadingDialog extends Dialog {

    private final TextView progressText;

    private ImageView gearView;
    private TextView waitTimeText;
    /**
     * Steps done so far; it restarts at 0 whenever a new total is set and when the dialog is
     * dismissed.
     */
    private int installProgress;
    /**
     * Expected total, used as the second format argument and reported as installapp_num.
     */
    private int installedCount;
    private Resources resources;
    /**
     * Set when the dialog is shown; reportLoadingStats subtracts it from the current time to get
     * install_time in milliseconds.
     */
    private long startTime;
    /**
     * Back presses during one showing, zeroed again in onShow.
     */
    private int backClickCount;

    public InstallLoadingDialog(Context context) {
        super(context, R.style.TransparentDialog);
        // The content is set in the constructor rather than in onCreate, so the views can be
        // looked up at once and kept in fields.
        setContentView(R.layout.dialog_install_loading);
        gearView = (ImageView) findViewById(R.id.loading_gear);
        progressText = (TextView) findViewById(R.id.dialog_install_progress);
        waitTimeText = (TextView) findViewById(R.id.tv_waittime_guide);
        // Both listeners hold this dialog through a weak reference and return early once it has
        // been collected.
        setOnShowListener(new InstallLoadingShowListener(this));
        setOnDismissListener(new InstallLoadingDismissListener(this));
        resources = context.getResources();
    }

    private void reportLoadingStats() {
        try {
            JSONObject extras = new JSONObject();
            // For example, shown at 10000 ms and dismissed at 25000 ms gives an install_time of
            // 15000.
            long costTime = System.currentTimeMillis() - startTime;
            extras.put("install_time", costTime);
            extras.put("installapp_num", installedCount);
            extras.put("back_click", backClickCount);
            ReportService.reportEvent("install_loading_page", extras);
            TraceHelper.logEvent("install_loading_page");
            // The second event is sent only when UserStateUtils.isLaunchedToday returns true, with
            // the same extras.
            if (UserStateUtils.isLaunchedToday()) {
                ReportService.reportEvent("install_loading_page_show_new", extras);
                TraceHelper.logEvent("install_loading_page_show_new");
            }
            CommonUtils.saveFeedback(false, "inlp");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void resetCounters() {
        installedCount = 0;
        installProgress = 0;
        updateProgressText(0, 0);
    }

    private void startRotation() {
        // The pivot at half the width and half the height turns the gear about its own centre: one
        // turn every 2000 ms at constant speed, repeated until clearAnimation is called.
        RotateAnimation va = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        va.setDuration(2000);
        va.setInterpolator(new LinearInterpolator());
        va.setFillAfter(true);
        va.setRepeatCount(Animation.INFINITE);
        va.setRepeatMode(Animation.RESTART);
        gearView.startAnimation(va);
    }

    @Override public void dismiss() {
        super.dismiss();
        gearView.clearAnimation();
        // The report must run before resetCounters, because resetting zeroes installedCount, which
        // the report reads.
        reportLoadingStats();
        resetCounters();
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        // The count is raised after super, which may already have closed the dialog and sent the
        // report; onShow zeroes it for the next showing.
        ++backClickCount;
    }

    public void advanceProgress() {
        // Pre-increment: with a total of 5 and a progress of 2, one call shows 3 and 5. Progress
        // is not capped at the total.
        updateProgressText(++installProgress, installedCount);
    }

    public void setInstalledCount(int num) {
        installedCount = num;
        // A new total restarts the progress, so setInstalledCount(4) shows 0 and 4.
        installProgress = 0;
        updateProgressText(installProgress, installedCount);
    }

    public void showWaitTimeHint() {
        waitTimeText.setVisibility(View.VISIBLE);
    }

    private void updateProgressText(int progress, int total) {
        progressText.setText(resources.getString(R.string.install_loading, progress, total));
    }

    private static class InstallLoadingDismissListener implements DialogInterface.OnDismissListener {

        private final WeakReference<InstallLoadingDialog> dialogRef;

        public InstallLoadingDismissListener(InstallLoadingDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override public void onDismiss(DialogInterface dialog) {
            InstallLoadingDialog loadingDialog = dialogRef.get();
            if (null == loadingDialog) {
                return;
            }
            loadingDialog.gearView.clearAnimation();
        }
    }

    private static class InstallLoadingShowListener implements DialogInterface.OnShowListener {

        private final WeakReference<InstallLoadingDialog> dialogRef;

        public InstallLoadingShowListener(InstallLoadingDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override public void onShow(DialogInterface dialog) {
            InstallLoadingDialog loadingDialog = dialogRef.get();
            // Does nothing if the dialog was collected or is no longer showing when the callback
            // runs, so it leaves the timer and the counter untouched.
            if (null == loadingDialog || !loadingDialog.isShowing()) {
                return;
            }
            loadingDialog.startRotation();
            loadingDialog.startTime = System.currentTimeMillis();
            loadingDialog.backClickCount = 0;
        }
    }
}
