/*
 * Runs the launch screen's startup sequence. onCreate starts InitTask, whose background step
 * blocks on the engine and reports its timings; onPostExecute then posts MSG_JUMP_TO_MAIN to the
 * handler so that the screen stays up for at least MIN_SPLASH_MS. The handler calls finishThenRun,
 * which fills the progress bar to 10000 if it is still animating, and then jumpToMain, which shows
 * GuideFragment until the guide flag is set, or else opens MainActivity and finishes. These steps
 * share bootScreenStartTime, progressAnimator, progressDone and destroyed.
 */
package com.pelvorix.vbox.main.splash;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.Keyframe;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.analytics.AnalyticsConfig;
import com.pelvorix.vbox.main.analytics.FirebaseTracker;
import com.pelvorix.vbox.main.home.MainActivity;
import com.pelvorix.vbox.main.util.CommonUtils;
import com.pelvorix.vbox.main.util.CountryUtils;
import com.pelvorix.vbox.main.util.PrefsManager;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.pelvorix.vbox.main.util.UserStateUtils;
import com.pelvorix.vbox.main.vpn.VpnManager;
import com.bellevo.ui.inf.LibAppPluginOps;
import com.bellevo.ui.statistics.ReportService;
import com.welvinor.android.SGameActivity;

import tracking.events.EventTracker;

import com.pelvorix.vbox.main.cms.ExecutorHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launch screen. It waits for the engine in the background, reports launch statistics, may animate
 * a progress bar, and then opens the main screen, or on a first start shows the guide pages.
 */
public class SplashActivity extends SGameActivity {

    /**
     * -1 means not yet recorded; onPostExecute and the boot-screen reports skip their timing while
     * it is -1.
     */
    private long bootScreenStartTime = -1;
    /**
     * Written on the InitTask background thread and read by reportEngineInitTime on that same
     * thread.
     */
    private long engineInitStartTime = -1;

    /**
     * Only the first 12 s are animated; after that the bar holds at 9200 and progressDone is set.
     */
    private static final int PROGRESS_DURATION_MS = 12000;
    private static final int MIN_SPLASH_MS_INT = 800;//ms
    private static final long MIN_SPLASH_MS = 800;//ms
    /**
     * Static, so the value outlives this activity instance; it starts at 0, so the first back
     * press always shows the exit toast instead of quitting.
     */
    private static long lastBackPressTime;

    /**
     * Set in onDestroy; jumpToMain checks it because a delayed MSG_JUMP_TO_MAIN can still arrive
     * after the activity is gone.
     */
    private boolean destroyed;
    private ProgressBar progressBar;
    private TextView progressText;
    private ValueAnimator progressAnimator;
    private ValueAnimator finishAnimator;
    /**
     * Set only when the main progress animation runs to its end; finishThenRun removes that
     * listener before canceling, so a cancel leaves this false.
     */
    private boolean progressDone = false;

    private List<String> getCompetitorPackages() {
        List<String> packageNames = new ArrayList<>();
        packageNames.add("com.lbe.parallel.intl");
        packageNames.add("com.bellevo.space.lite");
        packageNames.add("com.excelliance.multiaccounts");
        packageNames.add("com.lbe.parallel.intl.arm64");
        packageNames.add("info.cloneapp.mochat.in.goast");

        return packageNames;
    }

    /**
     * doInBackground runs off the main thread, so the engine wait does not block the UI;
     * onPostExecute runs back on the main thread.
     */
    private class InitTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            engineInitStartTime = System.currentTimeMillis();
            waitForEngineInit();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Keeps the splash up for at least MIN_SPLASH_MS. For example, shown 300 ms gives a
            // 500 ms delay; shown 1000 ms gives -200, which Handler treats as no delay. A task
            // that ends in the millisecond it started waits the whole MIN_SPLASH_MS.
            long splashStayMs = System.currentTimeMillis() - bootScreenStartTime;
            // onPostExecute is queued to the main thread, so it cannot run before onCreate has set
            // bootScreenStartTime. If the clock has moved back and the stay is negative, no
            // message is posted.
            if (bootScreenStartTime != -1 && splashStayMs >= 0) {
                handler.sendEmptyMessageDelayed(MSG_JUMP_TO_MAIN, MIN_SPLASH_MS - splashStayMs);
            }
        }
    }

    private void waitForEngineInit() {
        // The flag is set once and kept on later launches.
        if (!EventTracker.hasFlag("collect_flurry")) {
            EventTracker.setFlag("collect_flurry");
        }
        // This timer starts after the flag step, so initTime can be a little shorter than the
        // eg_init_time measured from engineInitStartTime.
        long startInitTime = System.currentTimeMillis();
        reportEngineStart();

        // Blocks this background thread until the call returns; the reports below run only after
        // it.
        LibAppPluginOps.waitForEngine();

        final long initTime = System.currentTimeMillis() - startInitTime;
        reportEngineInitTime();
        reportEngineEnd(initTime);
    }

    /**
     * Sends eg_end with the measured wait, plus eg_end_new when UserStateUtils.isLaunchedToday()
     * is true; a JSONException only prints its stack trace.
     */
    private void reportEngineEnd(long initTime) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("eg_init_time", initTime);
            ReportService.reportEvent("eg_end", jsonObject);
            TraceHelper.logEvent("eg_end");

            if (UserStateUtils.isLaunchedToday()) {
                ReportService.reportEvent("eg_end_new", jsonObject);
                TraceHelper.logEvent("eg_end_new");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Code of the only message the handler acts on; messages with other codes are ignored.
     */
    private static final int MSG_JUMP_TO_MAIN = 0x0111;

    /**
     * Created without a Looper, so it binds to the thread that builds the activity, the main
     * thread; its messages run there, where the views and animators can be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_JUMP_TO_MAIN) {
                finishThenRun(new Runnable() {
                    @Override
                    public void run() {
                        jumpToMain();
                    }
                });
            }
        }
    };

    /**
     * Reached from finishThenRun, either directly or after the finish animation ends.
     */
    private void jumpToMain() {
        if (destroyed) {
            return;
        }
        // Reported before the branch, so both the guide route and the main-screen route send the
        // show-end timing.
        reportBootScreenShowEnd();
        // Until the guide's start button has been pressed once, the guide pages show instead;
        // that button opens the main screen.
        if (!EventTracker.hasFlag(AppConstants.SHOW_SPLASH_GUIDE)) {
            // The activity stays open to host the guide; GuideStartFragment's button finishes it
            // later.
            replaceFragment(R.id.splash_guide_container, GuideFragment.newInstance());
            return;
        }
        // Null when the activity was started without the shortcut extra; the value is passed on to
        // MainActivity unchanged.
        String longClickPkg = getIntent().getStringExtra(AppConstants.SHORTCUT_ACTIVITY_LAUNCH);
        EsLog.e("shortcut_activity_launch", "jumpToMain: " + longClickPkg);

        MainActivity.launch(this, longClickPkg);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Two presses within MIN_SPLASH_MS quit. E.g. presses at 5000 and 5600 ms are 600 apart,
        // so the second press quits; at 5000 and 6000 ms the gap is 1000, so the toast shows again
        // and the timer restarts.
        if (System.currentTimeMillis() - lastBackPressTime > MIN_SPLASH_MS) {
            Toast.makeText(this, R.string.double_click_exit, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
            reportBootScreenBack();
            return;
        }
        reportBootScreenQuit();
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EventTracker.record("First launch new Version");
        super.onCreate(savedInstanceState);
        FirebaseTracker.getInstance().logEvent(AnalyticsConfig.splashShowEvent);
        setContentView(R.layout.activity_splash);
        progressBar = findViewById(R.id.pb_progress);
        progressText = findViewById(R.id.tv_progress);

        CountryUtils.preloadCountryFromNet();

        // The task starts before bootScreenStartTime is set; onPostExecute explains why that order
        // still works.
        new InitTask().execute();
        VpnManager.getInstance().initInBackground();
        bootScreenStartTime = System.currentTimeMillis();
        ReportService.reportEvent("boot_screen_show", "show");
        TraceHelper.logEvent("boot_screen_show");
        if (UserStateUtils.isLaunchedToday()) {
            ReportService.reportEvent("boot_screen_show_new");
            TraceHelper.logEvent("boot_screen_show_new");
        }
        CommonUtils.saveFeedback(true, "bst");
        ReportService.reportActive("act1", "main_home_page");
        TraceHelper.logEvent("act1-main_home_page");
        reportMemory();
        reportCompetitors();
        // Read before the store below overwrites it, so the check further down still compares
        // against the value from the previous launch.
        final int versionCode = PrefsManager.getInstance().getInt("version_code");
        final int buildVer = 20015;
        if (buildVer != versionCode) {
            PrefsManager.getInstance().putInt("version_code", buildVer);
        }
        // the progress guide is shown on first launch and after a version change
        if (PrefsManager.getInstance().getBoolean("has_show_progress_guide", false) && buildVer == versionCode) {
        } else {
            // The bar and label become visible only in this branch; otherwise progressAnimator
            // stays null and finishThenRun runs its action at once.
            progressText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            PrefsManager.getInstance().putBoolean("has_show_progress_guide", true);
            startProgressAnimation();
        }
    }

    /**
     * Hands the package lookups to ExecutorHelper.execute instead of running them inline in
     * onCreate. Reports has_competitor as yes with the found names joined by semicolons, e.g. two
     * matches give "a;b;" with a trailing semicolon, or as no with no names.
     */
    private void reportCompetitors() {
        ExecutorHelper.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                List<String> competitors = new ArrayList<>();
                List<String> compPkgs = getCompetitorPackages();
                // With an empty package list, nothing is reported.
                if (compPkgs != null && compPkgs.size() > 0) {
                    for (String pkgName : compPkgs) {
                        if (isPackageInstalled(pkgName)) {
                            competitors.add(pkgName);
                        }
                    }

                    try {
                        JSONObject params = new JSONObject();
                        if (competitors.size() > 0) {
                            params.put("has_competitor", "yes");
                            String pkgs = "";
                            for (String pkg : competitors) {
                                if (competitors.contains(pkg)) {
                                    pkgs = pkgs.concat(pkg).concat(";");
                                }
                            }
                            if (!TextUtils.isEmpty(pkgs)) {
                                params.put("pkg_name", pkgs);
                            }
                        } else {
                            params.put("has_competitor", "no");
                        }

                        ReportService.reportEvent("competitor_pkg", params);
                        TraceHelper.logEvent("competitor_pkg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * True when the PackageManager returns info for the name; an unknown package throws
     * NameNotFoundException, which is caught and gives false, and an empty name also gives false.
     */
    private boolean isPackageInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        try {
            PackageManager manager = getPackageManager();
            ApplicationInfo info = manager.getApplicationInfo(packageName, 0);
            if (info != null) {
                return true;
            } else {
                return false;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }

    /**
     * Expects exactly two values, sent as all and available; null or any other length sends no
     * event.
     */
    private void reportMemory() {
        String[] mems = CommonUtils.getMemoryInfo(this);
        if (mems == null || mems.length != 2) {
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("all", mems[0]);
            params.put("available", mems[1]);
            ReportService.reportEvent("device_memory", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.destroyed = true;
        // Listeners are removed before cancel because canceling fires onAnimationEnd, which would
        // set progressDone or run the jump action after destruction.
        if (progressAnimator != null) {
            progressAnimator.removeAllListeners();
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
            progressAnimator = null;
        }
        if (finishAnimator != null) {
            finishAnimator.removeAllListeners();
            finishAnimator.removeAllUpdateListeners();
            finishAnimator.cancel();
            finishAnimator = null;
        }
    }

    /**
     * Measures from engineInitStartTime, which is set at the top of doInBackground; skipped if
     * that value is unset or the clock has not moved forward.
     */
    private void reportEngineInitTime() {
        long now = System.currentTimeMillis();
        if (engineInitStartTime == -1
                || now <= engineInitStartTime) {
            return;
        }

        long time = now - engineInitStartTime;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("eg_init_time", time);
            ReportService.reportEvent("eg_init_done", jsonObject);
            TraceHelper.logEvent("eg_init_done");
            if (UserStateUtils.isLaunchedToday()) {
                ReportService.reportEvent("eg_init_done_new", jsonObject);
                TraceHelper.logEvent("eg_init_done_new");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void reportEngineStart() {
        ReportService.reportEvent("eg_start");
        TraceHelper.logEvent("eg_start");
        if (UserStateUtils.isLaunchedToday()) {
            ReportService.reportEvent("eg_start_new");
            TraceHelper.logEvent("eg_start_new");
        }
    }

    /**
     * Sent on a back press that only shows the toast; reportBootScreenQuit covers the press that
     * exits. Both carry ls_time, the milliseconds since bootScreenStartTime.
     */
    private void reportBootScreenBack() {
        long now = System.currentTimeMillis();
        if (bootScreenStartTime == -1
                || now <= bootScreenStartTime) {
            return;
        }

        long time = now - bootScreenStartTime;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ls_time", time);
            ReportService.reportEvent("boot_screen_back", jsonObject);
            TraceHelper.logEvent("boot_screen_back");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void reportBootScreenQuit() {
        long now = System.currentTimeMillis();
        if (bootScreenStartTime == -1
                || now <= bootScreenStartTime) {
            return;
        }

        long time = now - bootScreenStartTime;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ls_time", time);
            ReportService.reportEvent("boot_screen_quit", jsonObject);
            TraceHelper.logEvent("boot_screen_quit");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same timing as the back and quit reports, plus a boot_screen_show_new_end copy when
     * UserStateUtils.isLaunchedToday() is true.
     */
    private void reportBootScreenShowEnd() {
        long now = System.currentTimeMillis();
        if (bootScreenStartTime == -1
                || now <= bootScreenStartTime) {
            return;
        }

        long time = now - bootScreenStartTime;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ls_time", time);
            ReportService.reportEvent("boot_screen_show_end", jsonObject);
            TraceHelper.logEvent("boot_screen_show_end");
            if (UserStateUtils.isLaunchedToday()) {
                ReportService.reportEvent("boot_screen_show_new_end", jsonObject);
                TraceHelper.logEvent("boot_screen_show_new_end");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Keyframes map the animated fraction to progress: 0 at the start, 7000 at 0.2 and 9200 at 1.
     * The DecelerateInterpolator bends time first, 1-(1-t)^2, so a fraction of 0.2 is reached at
     * t≈0.106, about 1.27 s into the 12 s run; the bar jumps to 7000 quickly and then crawls to
     * 9200.
     */
    private void startProgressAnimation() {
        progressAnimator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofKeyframe("progress",
                        Keyframe.ofInt(0f, 0),
                        Keyframe.ofInt(0.2f, 7 * 1000),
                        Keyframe.ofInt(1f, 9200)
                )

        );
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int pStep = (int) animation.getAnimatedValue();
                updateProgressLabel(pStep);
                progressBar.setProgress(pStep);
            }
        });
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                progressDone = true;

            }
        });
        progressAnimator.setDuration(PROGRESS_DURATION_MS);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
    }

    /**
     * Label bands: below 7000 shows init, 7000 to 8999 shows create box, above 9000 shows waiting;
     * exactly 9000 falls in no band and keeps the current text. The text is set only when it
     * differs, so the TextView is not reset on every frame.
     */
    private void updateProgressLabel(int pStep) {
        String currentLabel = progressText.getText().toString();

        if (pStep < 7000) {
            if (!TextUtils.equals(currentLabel, getString(R.string.progress_label_init))) {
                progressText.setText(R.string.progress_label_init);
            }
        } else if (pStep >= 7000 && pStep < 9000) {
            if (!TextUtils.equals(currentLabel, getString(R.string.progress_label_create_box))) {
                progressText.setText(R.string.progress_label_create_box);
            }
        } else if (pStep > 9000) {
            if (!TextUtils.equals(currentLabel, getString(R.string.progress_label_Waiting))) {
                progressText.setText(R.string.progress_label_Waiting);
            }
        }

    }

    /**
     * Three cases: if the main animation already ended, it jumps at once; if no animation was
     * started, the action runs at once; otherwise the main animation is stopped and a 100 ms
     * animation takes the bar from its current value to 10000 before running the action. A null
     * action falls back to jumpToMain.
     */
    private void finishThenRun(Runnable action) {
        if (progressDone) {
            jumpToMain();
            return;
        }
        if (progressAnimator == null) {
            if (action != null) {
                action.run();
            } else {
                jumpToMain();
            }
            return;
        }
        int progress = progressBar.getProgress();

        // Listeners are removed first so that cancel does not set progressDone through
        // onAnimationEnd.
        progressAnimator.removeAllListeners();
        progressAnimator.cancel();
        progressAnimator.removeAllUpdateListeners();
        progressAnimator = null;

        // E.g. from 7500 the bar sweeps the remaining 2500 in 100 ms.
        finishAnimator = ValueAnimator.ofInt(progress, 10000);
        finishAnimator.setDuration(100);
        finishAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int pStep = (int) animation.getAnimatedValue();
                progressBar.setProgress(pStep);
            }
        });
        finishAnimator.setInterpolator(new DecelerateInterpolator());
        finishAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (action != null) {
                    action.run();
                } else {
                    jumpToMain();
                }
            }
        });
        finishAnimator.start();
    }

}
