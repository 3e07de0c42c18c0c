/*
 * Hosts the app-picking screen: 200 ms after creation it places an AddAppFragment, built with the
 * search text saved by start(), into the container. It then hooks the fragment's guide callback so
 * a hand animation over a mask can forward taps to the fragment's add action. The title buttons,
 * back handling and both selection callbacks look up whatever fragment is in the container at that
 * moment and act by its type, forwarding selections to AddAppFragment or SearchAppFragment. The
 * first opening also stores the default install mode, and an interstitial ad is shown on resume
 * and hidden on pause.
 */
package com.pelvorix.vbox.main.home;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import tracking.events.EventTracker;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.home.models.ApkData;
import com.pelvorix.vbox.main.home.models.HomeItem;
import com.pelvorix.vbox.main.util.AbTestUtils;
import com.pelvorix.vbox.main.util.CommonUtils;
import com.pelvorix.vbox.main.util.PrefsManager;
import com.pelvorix.vbox.main.util.StatusBarHelper;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.pelvorix.vbox.main.util.UserStateUtils;
import com.cydezo.sdk.ads.ADMgr;
import com.bellevo.ui.statistics.ReportService;

import java.util.List;

public class ListAppActivity extends EsActivity implements
        SearchAppFragment.AppSelectListener, AddAppFragment.AppSelectionHost {

    public static final boolean DEBUG_MODE = false;
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";
    private static final String PLAY_LAUNCH_ACTIVITY = "com.google.android.finsky.activities.LaunchUrlHandlerActivity";
    private static final String MARKET_URL_PREFIX = "market://details?id=";
    /**
     * Static so start() can hand the search text to the next instance without intent extras. It is
     * read when the fragment is built, 200 ms after onCreate, and keeps its value for later
     * launches until start() is called again.
     */
    private static String pendingSearch;
    private static long lastShowTime;
    private static final double RATIO = (double) 86 / 100;
    private static final int DELAY_MS = 2000;
    private View chooseAlert;
    private LinearLayout maskLayout;
    private RelativeLayout guideLayout;
    private ImageView handImage;
    private ImageView rippleImage;
    /**
     * Created when the activity is constructed, so its posts run on the main thread. It carries
     * only the delayed fragment insertion, which onDestroy clears.
     */
    private Handler handler = new Handler();
    private ImageView searchButton;
    private ImageView refreshButton;
    private RelativeLayout titleLayout;

    /**
     * Takes effect only if AddAppFragment is already in the container: onCreate calls it once the
     * fragment is added, 200 ms after the start.
     */
    private void setupFragmentCallback() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_list_app_container);
        if (fragment != null && fragment instanceof AddAppFragment) {
            ((AddAppFragment) fragment).setRecommendListener(new AddAppFragment.RecommendListener() {
                @Override
                public void onShowGuide() {
                    // The mask darkens the screen behind the guide, and the hand animation starts
                    // before the guide area becomes clickable.
                    maskLayout.setVisibility(View.VISIBLE);
                    startHandAnimation();
                    // The guide area stands in for the fragment's add button: a tap on it runs the
                    // same action as tapping that button.
                    guideLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((AddAppFragment) fragment).performAddClick();
                        }
                    });
                }
            });

        }
    }

    /**
     * Tries three steps in order. First it launches the Play Store's launcher component directly.
     * Only ActivityNotFoundException leads to the second step, a view intent for this app's
     * details page limited to the Play Store package. Any failure there is printed and a toast
     * says the store is not installed.
     */
    private void openPlayStore() {
        try {
            Intent op = new Intent();
            op.addCategory(Intent.CATEGORY_LAUNCHER);
            op.setAction(Intent.ACTION_MAIN);
            ComponentName cn = new ComponentName(PLAY_STORE_PACKAGE, PLAY_LAUNCH_ACTIVITY);
            op.setComponent(cn);
            op.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(op);
        } catch (ActivityNotFoundException e) {
            try {
                Uri uri = Uri.parse("http://market.android.com/details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage(PLAY_STORE_PACKAGE);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
                Toast.makeText(this, R.string.not_install_gp, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Each listener looks up the fragment when clicked, not when bound, so the buttons follow
     * fragment changes. While a SearchAppFragment or no fragment is shown, both clicks do nothing.
     */
    private void bindButtons() {
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_list_app_container);
                if (fragment != null && fragment instanceof AddAppFragment) {
                    ((AddAppFragment) fragment).reloadApps();
                }
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_list_app_container);
                if (fragment != null && fragment instanceof AddAppFragment) {
                    ((AddAppFragment) fragment).goToAppPicker();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_apps);
        StatusBarHelper.setStatusBar(this, false, R.drawable.shape_gradient_title);
        // The fragment is added 200 ms after onCreate rather than at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                replaceFragment(R.id.activity_list_app_container, AddAppFragment.newInstance(pendingSearch));
                // Commits the replace at once, so the findFragmentById call inside
                // setupFragmentCallback can see the new fragment; otherwise it could find nothing
                // and the guide listener would never be set.
                getSupportFragmentManager().executePendingTransactions();
                setupFragmentCallback();
            }
        }, 200);
        chooseAlert = findViewById(R.id.rl_choose_one_app_alert);
        maskLayout = (LinearLayout) findViewById(R.id.ll_mask);
        guideLayout = (RelativeLayout) findViewById(R.id.rl_guide_hand);
        handImage = (ImageView) findViewById(R.id.img_hand);
        rippleImage = (ImageView) findViewById(R.id.img_hand_ripple);
        searchButton = (ImageView) findViewById(R.id.app_list_search);
        refreshButton = (ImageView) findViewById(R.id.app_list_refresh);
        titleLayout = (RelativeLayout) findViewById(R.id.activity_list_app_title);
        View backImg = findViewById(R.id.img_back);
        // In variant "B", before "FirstShowInstallAppList" is recorded, the back icon is hidden
        // and the title is moved to a 15 dp left margin. Otherwise, back finishes the
        // activity.
        if (AbTestUtils.getAbTestVariant().equals("B") && !EventTracker.isRecorded("FirstShowInstallAppList")) {
            backImg.setVisibility(View.GONE);
            View title = findViewById(R.id.activity_list_apps_title);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
            // Only the left margin changes, to 15 dp in pixels; the other margins are copied from
            // the current params.
            layoutParams.setMargins(dpToPx(15), layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
            title.setLayoutParams(layoutParams);
        } else {
            backImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // An unset mode becomes 32 (clone) on the first open; a mode chosen in the settings stays.
        int installMode = PrefsManager.getInstance().getInt("installMode", 0);
        if (installMode == 0) {
            // The "showInstallMode" event is recorded only on the run that first writes the
            // default mode.
            EventTracker.record("showInstallMode");
            PrefsManager.getInstance().putInt("installMode", 32);
        }
        // Must follow the findViewById calls above, since both listeners are set on fields
        // assigned there.
        bindButtons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Remove all callbacks and messages
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Any interstitial is hidden whenever the activity leaves the foreground.
        ADMgr.I().HideInterstitial();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Shown on every resume, including the first, unless the "VPNSUBSUCCESS" flag is true.
        if (!PrefsManager.getInstance().getBoolean("VPNSUBSUCCESS", false)) {
            ADMgr.I().ShowInterstitial(null);
        }
    }

    /**
     * Stores the search text in the static field, then starts this screen for a result with
     * request code 5, so the caller's onActivityResult gets the outcome.
     */
    public static void start(Activity activity, String search) {
        pendingSearch = search;
        Intent intent = new Intent(activity, ListAppActivity.class);
        activity.startActivityForResult(intent, 5);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_list_app_container);
        // The title bar is restored before the fragment type is checked, since other screens may
        // hide it through setTitleVisible(false).
        setTitleVisible(true);

        // If no fragment is in the container yet, for example during the first 200 ms, the back
        // press has no effect.
        if (fragment != null) {
            if (fragment instanceof AddAppFragment) {
                // On the app list, back sends the dialog-back events (plus a second set when
                // UserStateUtils reports a launch today), saves feedback, and lets the fragment
                // finish with its installed apps. It then broadcasts the add-button guide action
                // before the default back handling runs.
                ReportService.reportEvent("addapp_dialog_back");
                TraceHelper.logEvent("addapp_dialog_back");
                if (UserStateUtils.isLaunchedToday()) {
                    ReportService.reportEvent("addapp_dialog_back_new");
                    TraceHelper.logEvent("addapp_dialog_back_new");
                }
                CommonUtils.saveFeedback(false, "adpb");
                ((AddAppFragment) fragment).finishWithInstalled();
                Intent addBtnGuideIntent = new Intent("com.vbox.addplus.guide.should.show");
                sendBroadcast(addBtnGuideIntent);
                super.onBackPressed();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Builds a log string of package names, each prefixed with "_": apps a.b and c.d give
     * "_a.b_c.d". Items that are not ApkData are skipped. The list reaches the fragment only when
     * a SearchAppFragment is showing; for AddAppFragment the call only logs.
     */
    @Override
    public void onSelectedAppsUpdated(List<HomeItem> list) {
        String content = "";
        for (int i = 0; i < list.size(); i++) {
            HomeItem item = list.get(i);
            if (item instanceof ApkData) {
                content += "_" + ((ApkData) item).packageName;
            }
        }
        EsLog.d("searchBack", "filtersearchData data == " + content);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_list_app_container);
        if (fragment != null && fragment instanceof AddAppFragment) {
            EsLog.d("searchBack", "ListAppFragment show");
        } else if (fragment != null && fragment instanceof SearchAppFragment) {
            EsLog.d("searchBack", "SearchFragment show");
            ((SearchAppFragment) fragment).setAppItems(list);
        }
    }

    /**
     * Unlike onSelectedAppsUpdated, this casts every item to ApkData without a check, so every
     * item in the list must be ApkData. The list reaches the fragment only when AddAppFragment is
     * showing.
     */
    @Override
    public void onAppsSelected(List<HomeItem> list) {
        String content = "";
        for (int i = 0; i < list.size(); i++) {
            HomeItem item = list.get(i);
            content += "_" + ((ApkData) item).packageName;
        }
        EsLog.d("searchBack", "search data == " + content);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_list_app_container);
        if (fragment != null && fragment instanceof AddAppFragment) {
            EsLog.d("searchBack", "ListAppFragment show");
            ((AddAppFragment) fragment).updateSelectedApps(list);
        } else if (fragment != null && fragment instanceof SearchAppFragment) {
            EsLog.d("searchBack", "SearchFragment show");
        }
    }

    /**
     * Multiplies by screen density and truncates after adding 0.5. At density 2.75, 15 dp gives
     * 41.25 + 0.5 = 41.75, which becomes 41 px.
     */
    protected int dpToPx(float dp) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f); // add 0.5f for rounding
    }

    /**
     * GONE removes the title from layout rather than just hiding it. The Boolean is unboxed, so a
     * null argument throws.
     */
    public void setTitleVisible(Boolean visible) {
        if (visible) {
            titleLayout.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.GONE);
        }
    }


    public void showChooseAlert(boolean show) {
        EsLog.e("loading", " showChooseAlert :  " + show);

    }

    /**
     * All five animators share a 1000 ms cycle and repeat without end. The hand scales 1.1 down to
     * 1.0 and back, and the ripple grows from 0.5 to 1.0 and then collapses to 0 while fading from
     * 0.8 to 0.1 alpha. Setting the duration on the AnimatorSet overrides each child's own
     * duration.
     */
    private void startHandAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();
        float handScale = 1.1f;
        ObjectAnimator handXAnimator = ObjectAnimator.ofFloat(handImage, "scaleX", handScale, 1.0f, handScale);
        handXAnimator.setRepeatCount(ValueAnimator.INFINITE);
        handXAnimator.setRepeatMode(ValueAnimator.RESTART);
        ObjectAnimator handYAnimator = ObjectAnimator.ofFloat(handImage, "scaleY", handScale, 1.0f, handScale);
        handYAnimator.setRepeatCount(ValueAnimator.INFINITE);
        handYAnimator.setRepeatMode(ValueAnimator.RESTART);


        ObjectAnimator rippleXAnimator = ObjectAnimator.ofFloat(rippleImage, "scaleX", 0.5f, 1.0f, 0.0f);
        rippleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rippleXAnimator.setRepeatMode(ValueAnimator.RESTART);
        ObjectAnimator rippleYAnimator = ObjectAnimator.ofFloat(rippleImage, "scaleY", 0.5f, 1.0f, 0.0f);
        rippleYAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rippleYAnimator.setRepeatMode(ValueAnimator.RESTART);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rippleImage, "alpha", 0.8f, 0.1f);
        alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
        alphaAnimator.setRepeatMode(ValueAnimator.RESTART);

        animatorSet.playTogether(handXAnimator, handYAnimator, rippleXAnimator, rippleYAnimator, alphaAnimator);
        animatorSet.setDuration(1000);
        animatorSet.start();
    }
}
