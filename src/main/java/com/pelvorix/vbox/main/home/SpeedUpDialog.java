/*
 * Runs a timed boost screen: a rocket image and, optionally, a rotating display of process names,
 * followed after DISMISS_DELAY_MS by a result view showing the memory freed. initViews reads
 * available memory and posts finishRunnable. When showProcessNames is set, it also passes the
 * white list to ActivityManagerClient and starts a Timer that cycles through the names.
 * finishRunnable calls showBoostResult, which swaps the layouts, shows the close button and
 * measures available memory again. The dismiss listener cancels the Timer and both handler
 * callbacks however the dialog closes.
 */
package com.pelvorix.vbox.main.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvorix.vbox.client.activity.ActivityManagerClient;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.util.ImageLoader;
import com.bellevo.ui.statistics.ReportService;

import java.text.MessageFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SpeedUpDialog extends Dialog {

    private Activity activity;
    private ImageView speedUpImage;
    private boolean showProcessNames;
    private List<String> packageNames;
    private long memoryBefore;
    private TextView processNameText;
    private RelativeLayout finishAnimLayout;
    private RelativeLayout runningAnimLayout;
    private ImageView closeButton;
    private TextView releaseMemoryText;
    private TextView titleText;
    private RelativeLayout whiteListLayout;
    /**
     * Bound to the looper of the thread that constructs the dialog; updates from the timer thread
     * are posted through it.
     */
    private Handler handler = new Handler();
    private String currentProcessName;
    /**
     * Position of the next name to show; the timer thread advances it.
     */
    private int index = 0;
    private Runnable finishRunnable;
    private Runnable updateTextRunnable;
    private Timer nameTimer;
    public static final int DISMISS_DELAY_MS = 4500;

    public SpeedUpDialog(Activity activity, boolean showProcessNames, List<String> packageNames) {
        super(activity, R.style.TransparentDialog);
        this.activity = activity;
        this.showProcessNames = showProcessNames;
        this.packageNames = packageNames;
        // Touches outside the dialog do not close it.
        this.setCanceledOnTouchOutside(false);
        setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Stops the name timer and any pending callbacks so none of them run after the
                // dialog is gone.
                removeCallbacks();
            }
        });
    }

    @Override
    public void onBackPressed() {
        dismissIfAllowed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_speed);
        // The runnables must exist before initViews, because scheduleDismiss only posts
        // finishRunnable when it is non-null and the timer posts updateTextRunnable.
        createRunnables();
        initViews();
        setOnKeyListener(keyListener);
    }

    private void createRunnables() {
        finishRunnable = new Runnable() {
            @Override
            public void run() {
                showBoostResult();
            }
        };

        updateTextRunnable = new Runnable() {
            @Override
            public void run() {
                processNameText.setText(currentProcessName);
            }
        };
    }

    private void initViews() {
        speedUpImage = (ImageView) findViewById(R.id.speed_up_img);
        processNameText = (TextView) findViewById(R.id.speed_up_process_name);
        finishAnimLayout = (RelativeLayout) findViewById(R.id.finish_anim_rl);
        finishAnimLayout.setVisibility(View.GONE);
        runningAnimLayout = (RelativeLayout) findViewById(R.id.running_anim_rl);
        runningAnimLayout.setVisibility(View.VISIBLE);
        closeButton = (ImageView) findViewById(R.id.dialog_speed_up_succe_close);
        closeButton.setVisibility(View.GONE);
        titleText = (TextView) findViewById(R.id.speed_up_title);
        titleText.setText(activity.getString(R.string.speed_up));
        releaseMemoryText = (TextView) findViewById(R.id.clean_success_release_memory);
        whiteListLayout = (RelativeLayout) findViewById(R.id.white_list_rl);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        whiteListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, WhiteListShowActivity.class);
                activity.startActivity(intent);
                dismiss();
            }
        });

        ImageLoader.getInstance().display(activity, R.drawable.rocket, speedUpImage);
        // scheduleDismiss posts finishRunnable, which shows the result rather than closing the
        // dialog.
        scheduleDismiss();
        AppInfoHelper helper = AppInfoHelper.getInstance();
        // Baseline for the freed-memory figure computed in showBoostResult.
        memoryBefore = helper.getAvailableMemory(activity);
        if (showProcessNames) {
            processNameText.setVisibility(View.VISIBLE);
            // The white list is passed on before the names start cycling.
            ActivityManagerClient.getInstance().setAllowedPackages(AppInfoHelper.getWhiteList());
            startShowingNames(packageNames);
        } else {
            processNameText.setVisibility(View.GONE);
        }
    }

    private void removeCallbacks() {
        if (nameTimer != null) {
            nameTimer.cancel();
        }
        if (finishRunnable != null) {
            handler.removeCallbacks(finishRunnable);
        }
        if (updateTextRunnable != null) {
            handler.removeCallbacks(updateTextRunnable);
        }
    }

    private void showBoostResult() {
        runningAnimLayout.setVisibility(View.GONE);
        finishAnimLayout.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        titleText.setText(activity.getString(R.string.accelerated_completion));

        try {
            // From here on dismissIfAllowed closes the dialog; before this point, back presses are
            // ignored.
            canDismiss = false;
            ImageLoader.getInstance().display(activity, R.drawable.finish, 1, speedUpImage);
            ReportService.reportEvent("boost_result_dialog_show");
            if (showProcessNames) {
                releaseMemoryText.setVisibility(View.VISIBLE);
                AppInfoHelper helper1 = AppInfoHelper.getInstance();
                long memoryAfter = helper1.getAvailableMemory(activity);
                // Clamped at zero, so a drop in free memory shows zero. For example, 1,200,000,000
                // bytes before and 1,350,000,000 after gives 150,000,000.
                long diff = memoryAfter - memoryBefore > 0 ? memoryAfter - memoryBefore : 0;
                String releaseTemplate = activity.getString(R.string.release_memory_size);
                AppInfoHelper helper = AppInfoHelper.getInstance();
                String memorySaved = MessageFormat.format(releaseTemplate, helper.formatSize(diff, activity));
                releaseMemoryText.setText(memorySaved);
            } else {
                releaseMemoryText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scheduleDismiss() {
        if (finishRunnable != null) {
            // Removing first keeps repeated calls from queueing a second result.
            handler.removeCallbacks(finishRunnable);
            handler.postDelayed(finishRunnable, DISMISS_DELAY_MS);
        }
    }

    /**
     * Splits DISMISS_DELAY_MS over the number of packages and shows
     * each package name in turn in the process name text view.
     *
     * @param packageNames names of all processes that are getting cleaned
     */
    private void startShowingNames(final List<String> packageNames) {
        // An empty list returns early, which also avoids dividing by zero below.
        if (packageNames.isEmpty()) {
            return;
        }
        // split it into number of packages
        final long delayInMs = DISMISS_DELAY_MS / packageNames.size();
        // The TimerTask runs on the Timer's own thread, so the text view is updated through the
        // main-thread handler. The timer stops after the last name, or when the dialog closes.
        nameTimer = new Timer();
        // The delay comes from integer division, e.g. 3 names give 1500 ms each, shown at 0, 1500
        // and 3000 ms.
        nameTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (index < packageNames.size()) {
                    currentProcessName = packageNames.get(index);
                    handler.post(updateTextRunnable);
                    handler.sendEmptyMessage(0);
                    index++;
                } else {
                    // After the last name the timer cancels itself, and the final name stays on
                    // screen.
                    nameTimer.cancel();
                }
            }
        }, 0, delayInMs);
    }

    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                dismissIfAllowed();
            }
            // Returning false leaves the key event unconsumed.
            return false;
        }
    };

    /**
     * Starts true and becomes false in showBoostResult.
     */
    private boolean canDismiss = true;

    /**
     * Closes the dialog only once canDismiss is false, which happens after the result is shown;
     * while the boost runs, back presses do nothing.
     */
    public void dismissIfAllowed() {
        if (canDismiss) {
            return;
        }
        dismiss();
    }
}
