/*
 * Shows the rate-us dialog and decides, from counters kept in PrefsManager, whether it may appear.
 * showRateDialogIfAllowed checks canShowCloudRate, which compares a stored start time and launch
 * count with configurable limits. The dialog's show listener increments rateCount, the value that
 * caps the total number of shows. The A/B variant picks the layout: variant A lets the user tap
 * stars and then use a single button, and any other variant shows feedback and like buttons over
 * pulsing lit stars. A rating above three opens the Play Store page; three or fewer opens
 * feedback.
 */
package com.pelvorix.vbox.main.rate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.util.AbTestUtils;
import com.pelvorix.vbox.main.util.AppUiUtils;
import com.pelvorix.vbox.main.util.CommonUtils;
import com.pelvorix.vbox.main.util.PackageUtils;
import com.pelvorix.vbox.main.util.PrefsManager;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.pelvorix.vbox.main.vpn.DensityConverter;
import com.bellevo.ui.statistics.ReportService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RateDialogFragment extends DialogFragment {
    public static final String TAG = "RateDialogFragment";
    public static final int ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
    /**
     * Holds the five stars in display order, so list index plus one is the star count.
     * StarBounceListener reads its size.
     */
    List<ImageView> starViews;
    private Button rateButton;
    private LinearLayout starArea;
    /**
     * Number of stars chosen, from 1 to 5; values above 3 route to the store.
     */
    private int selectedStars;
    /**
     * Gates the single rate button: a click does nothing until this is true. A star tap sets it,
     * and StarBounceListener clears it after the last star's bounce.
     */
    boolean hasRated = false;
    private boolean inAbTestA = false;
    private ImageView ripple1;
    private ImageView ripple2;
    private ImageView handImage;
    /**
     * Keeps the running pulse so that a later pulse, or onDestroyView, can cancel it. The pulse
     * repeats without end and would otherwise keep animating.
     */
    private AnimatorSet starPulseSet;

    private static boolean canShowTwoRate() {
        long now = System.currentTimeMillis();
        long startTime = PrefsManager.getInstance().getLong("two_rate_start_time", -1);
        long intervalTime = PrefsManager.getInstance().getInt("two_rate_interval_time", 24);
        int appStartCount = PrefsManager.getInstance().getInt("two_rate_app_start_count", 2);
        int allShowCount = PrefsManager.getInstance().getInt("two_rate_all_show_count", 1);
        int localCount = PrefsManager.getInstance().getInt("two_rate_local_count", 0);
        int lauchApp = PrefsManager.getInstance().getInt("two_launch_app_count", 0);
        EsLog.e("canShowRate", "时机2： localCount == " + localCount + " lauchApp == " + lauchApp + " startTime == " + startTime);
        if (localCount < allShowCount) {
            if (now - startTime > intervalTime * DateUtils.HOUR_IN_MILLIS) {
                if (lauchApp == appStartCount) {
                    PrefsManager.getInstance().putLong("two_rate_start_time", now);
                    PrefsManager.getInstance().putInt("two_launch_app_count", 0);
                    PrefsManager.getInstance().putInt("two_rate_local_count", localCount + 1);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Wires the variant-A stars. All start grey and selectedStars defaults to 5. One shared
     * listener works out the rating from the tapped view's position in starViews.
     */
    private void setupStarListeners() {
        View.OnClickListener listener = clickedStar -> {
            hasRated = true;
            rateButton.setBackground(this.getActivity().getResources().getDrawable(R.drawable.rate_btn_one_color));
            // Example: tapping the third star gives idx 2 and selectedStars 3. Stars 0 to 2 light
            // up, stars 3 and 4 go grey, and the button reads feedback.
            int idx = starViews.indexOf(clickedStar);
            selectedStars = idx + 1;
            for (int i = 0; i < starViews.size(); i++) {
                ImageView star = starViews.get(i);
                int resId = (i <= idx) ? R.drawable.icon_star_light : R.drawable.icon_star_grey;
                star.setImageResource(resId);
            }
            // Four or five stars switch the button to the store text, matching the route
            // onRateClicked takes.
            if (selectedStars > 3) {
                rateButton.setText(R.string.go_rate);
            } else {
                rateButton.setText(R.string.feedback);
            }
            ReportService.reportEvent("star_click_for_a");
        };
        for (ImageView star : starViews) {
            selectedStars = 5;
            star.setImageResource(R.drawable.icon_star_grey);
            star.setOnClickListener(listener);
        }
    }

    /**
     * Presses the hand down 1 dp and back over 100 ms. When that ends, it lights and pulses the
     * stars, starts two ripples 500 ms apart, and slides the hand 30 dp right and to 25 dp down
     * while it fades over 1500 ms.
     */
    private void playHandTapAnimation() {
        float moveY = DensityConverter.dpToPx(1.0F);
        ObjectAnimator pressDown = ObjectAnimator.ofFloat(handImage, View.TRANSLATION_Y, moveY, moveY * -1);
        pressDown.setInterpolator(new AccelerateInterpolator());
        pressDown.setDuration(100);
        pressDown.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                startStarPulse();
                playRippleAnimation(ripple1, 0);
                playRippleAnimation(ripple2, 500);
                // X is offset from the current translation, while Y and alpha go to absolute
                // targets.
                ObjectAnimator moveRight = ObjectAnimator.ofFloat(handImage, View.TRANSLATION_X, handImage.getTranslationX() + DensityConverter.dpToPx(30.0F));
                ObjectAnimator moveDown = ObjectAnimator.ofFloat(handImage, View.TRANSLATION_Y, DensityConverter.dpToPx(25.0F));
                ObjectAnimator fadeOut = ObjectAnimator.ofFloat(handImage, View.ALPHA, 0);
                AnimatorSet set = new AnimatorSet();
                set.setDuration(1500);
                set.playTogether(moveRight, moveDown, fadeOut);
                set.start();
            }
        });
        pressDown.start();
    }

    /**
     * Routes the user by rating: no star chosen counts as five and opens the store, three or fewer
     * opens feedback. It then logs the click to the reporting, trace and feedback helpers.
     */
    private void onRateClicked() {
        if (!hasRated) {
            selectedStars = 5;
        }
        // The dialog is dismissed first, and with state loss allowed, so closing it cannot throw
        // even if the activity has already saved its state.
        dismissAllowingStateLoss();
        if (selectedStars > 3) {
            openPlayStore();
        } else {
            PackageUtils.openFeedback(getActivity());
        }
        ReportService.reportEvent("rate_dialog_click", "click");
        TraceHelper.logEvent("rate_dialog_click");
        CommonUtils.saveFeedback(false, "radc");
    }

    /**
     * Opens the store's details page for this app's own package name in a new task.
     */
    private void openPlayStore() {
        Intent playIntent = new Intent("android.intent.action.VIEW");
        playIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getContext().getPackageName()));
        playIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The hint is shown only after startActivity returns. When no app can handle the URL, the
        // exception skips both the page and the hint and nothing else happens.
        try {
            startActivity(playIntent);
            // Over the store page, the hint shows where to tap five stars.
            RateWindow.getInstance().show();
        } catch (ActivityNotFoundException e) {

        }
    }

    private void animateHandPath() {
        int[] startPos = new int[2];
        ripple1.getLocationInWindow(startPos);
        startPos[0] += DensityConverter.dpToPx(30.0F);
        int[] endPos = new int[2];
        handImage.getLocationInWindow(endPos);
        endPos[1] = startPos[1];
        int horizontalDiff = startPos[0] - endPos[0] + DensityConverter.dpToPx(30.0F);
        Path path = new Path();
        path.moveTo(endPos[0], endPos[1]);
        path.quadTo(endPos[0] + horizontalDiff / 2, endPos[1] - DensityConverter.dpToPx(40.0F), startPos[0], startPos[1]);
        PathMeasure measure = new PathMeasure(path, false);
        playHandTapAnimation();
    }

    /**
     * Reports the show event tagged with the A/B variant. A JSONException from building the
     * parameters is printed and the event is not sent.
     */
    private void reportDialogShow() {
        try {
            JSONObject params = new JSONObject();
            params.put("testrule", AbTestUtils.getRateDialogVariant());
            ReportService.reportEvent("rate_dialog_show", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Allows a show when three conditions hold: fewer shows so far than cloudrateCount (default
     * 3), more than cloudTimeInterval hours since the stored start time (default 24), and a launch
     * count exactly equal to cloudlaunchAppCount (default 1). With no stored start time, the -1
     * default makes the interval test pass on first use. A pass restarts the interval and zeroes
     * the launch count. It does not touch rateCount; the show listener increments that.
     */
    private static boolean canShowCloudRate() {
        long startTime = PrefsManager.getInstance().getLong("cloudTimeInterval_startTime", -1);
        int interval = PrefsManager.getInstance().getInt("cloudTimeInterval", 24);
        long now = System.currentTimeMillis();
        int cloudLaunchCount = PrefsManager.getInstance().getInt("cloudlaunchAppCount", 1);
        int cloudRateCount = PrefsManager.getInstance().getInt("cloudrateCount", 3);
        int localCount = PrefsManager.getInstance().getInt("rateCount", 0);
        int localLaunchCount = PrefsManager.getInstance().getInt("launchDualAppCount", 0);
        EsLog.e("canShowRate", "时机2： localCount == " + localCount + " locallauchApp == " + localLaunchCount + " cloudAppStartCount == " + cloudLaunchCount);
        if (localCount < cloudRateCount) {
            if (now - startTime > interval * DateUtils.HOUR_IN_MILLIS) {
                // Equality rather than at-least, so a launch count that has already passed the
                // target never allows a show until something resets it.
                if (localLaunchCount == cloudLaunchCount) {
                    PrefsManager.getInstance().putLong("cloudTimeInterval_startTime", now);
                    PrefsManager.getInstance().putInt("launchDualAppCount", 0);
                    return true;
                }
            } else {
                // Launches inside the interval do not count: the counter is zeroed so counting
                // restarts after the interval ends.
                PrefsManager.getInstance().putInt("launchDualAppCount", 0);
            }
        } else {
            EsLog.e("canShowRate", "本地已弹出数 > 云端数 loc:" + localCount + "   cloud:" + cloudRateCount);
        }
        return false;
    }

    /**
     * Lights every star and pulses the whole star row 1.0 to 1.1 to 1.0 every 1200 ms, repeating
     * until cancelled.
     */
    private void startStarPulse() {
        for (int i = 0; i < starViews.size(); i++) {
            ImageView star = starViews.get(i);
            star.setImageResource(R.drawable.icon_star_light);
        }
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(starArea, "scaleX", 1.0f, 1.1f, 1.0f);
        scaleX.setRepeatCount(-1);
        scaleX.setRepeatMode(ObjectAnimator.RESTART);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(starArea, "scaleY", 1.0f, 1.1f, 1.0f);
        scaleY.setRepeatCount(-1);
        scaleY.setRepeatMode(ObjectAnimator.RESTART);
        AnimatorSet scaleSet = new AnimatorSet();
        scaleSet.setDuration(1200L);
        scaleSet.playTogether(scaleX, scaleY);
        // Cancelling the old set first means only one pulse ever drives starArea's scale.
        if (starPulseSet != null) {
            starPulseSet.cancel();
        }
        starPulseSet = scaleSet;
        scaleSet.start();
    }

    @Override
    public void onDestroyView() {
        // Cancelled before the view is torn down because the pulse never ends by itself.
        if (starPulseSet != null) {
            starPulseSet.cancel();
            starPulseSet = null;
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, final ViewGroup viewGroup, Bundle bundle) {
        // Must run before the content is added, because a window feature cannot be requested
        // afterwards.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Counting in the show listener means only dialogs that actually appear count toward the
        // rateCount cap checked in canShowCloudRate.
        getDialog().setOnShowListener(d -> {
            int showCount = PrefsManager.getInstance().getInt("rateCount", 0);
            PrefsManager.getInstance().putInt("rateCount", showCount + 1);
            reportDialogShow();
            TraceHelper.logEvent("rate_dialog_show");
            CommonUtils.saveFeedback(false, "rads");
        });
        getDialog().setCanceledOnTouchOutside(false);
        View rootView = layoutInflater.inflate(R.layout.dialog_rate, viewGroup);
        rateButton = rootView.findViewById(R.id.rate_dialog_btn);
        // The click is always reported, but it acts only after a star has been tapped.
        rateButton.setOnClickListener(v -> {
            if (hasRated) {
                onRateClicked();
            }
            ReportService.reportEvent("rate_btn_click_for_a");
        });
        ripple1 = (ImageView) rootView.findViewById(R.id.rate_click_ripple_first);
        ripple2 = (ImageView) rootView.findViewById(R.id.rate_click_ripple_second);
        handImage = rootView.findViewById(R.id.rate_hand);
        starArea = rootView.findViewById(R.id.rate_star_area);
        starViews = new ArrayList<>();
        starViews.add((ImageView) rootView.findViewById(R.id.rate_star_1));
        starViews.add((ImageView) rootView.findViewById(R.id.rate_star_2));
        starViews.add((ImageView) rootView.findViewById(R.id.rate_star_3));
        starViews.add((ImageView) rootView.findViewById(R.id.rate_star_4));
        starViews.add((ImageView) rootView.findViewById(R.id.rate_star_5));
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.color.color_transparent);
        window.setGravity(Gravity.TOP);
        int screenHeight = AppUiUtils.getScreenHeight();
        // The screen height divided by 25 is passed to dpToPx as a dp value. For example, a 2000
        // px screen gives 80, and dpToPx(80) becomes the top padding.
        int topPadding = screenHeight / 25;
        window.getDecorView().setPadding(0, AppUiUtils.dpToPx(topPadding), 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        // Matched case-insensitively: "a" also selects variant A, and any other value selects the
        // two-button layout.
        inAbTestA = AbTestUtils.getRateDialogVariant().equalsIgnoreCase("A");
        EsLog.e("canShowRate", "abtest is A == " + inAbTestA);
        if (inAbTestA) {
            setupStarListeners();
        } else {
            rateButton.setVisibility(View.GONE);
            setupTwoButtonLayout(rootView);
            startStarPulse();
        }
        return rootView;
    }

    /**
     * Shows the two-button layout, with an alternative background below Lollipop. Feedback opens
     * the feedback screen and like opens the store; both dismiss the dialog and report their own
     * event.
     */
    private void setupTwoButtonLayout(View view) {
        ConstraintLayout twoButtonLayout = view.findViewById(R.id.rate_two_btn);
        twoButtonLayout.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            twoButtonLayout.setBackground(this.getActivity().getResources().getDrawable(R.drawable.rate_btn_two_for_low));
        }
        TextView fb = view.findViewById(R.id.feed_back);
        TextView like = view.findViewById(R.id.like_us);
        fb.setOnClickListener(click -> {
            PackageUtils.openFeedback(getActivity());
            dismissAllowingStateLoss();
            ReportService.reportEvent("rate_spit_for_b ");
        });
        like.setOnClickListener(click -> {
            openPlayStore();
            dismissAllowingStateLoss();
            ReportService.reportEvent("rate_like_for_b");
        });
    }

    /**
     * The activity checks come first because canShowRate writes PrefsManager values when it
     * passes. A null or finishing activity therefore does not use up a show.
     */
    public static void showRateDialogIfAllowed(AppCompatActivity activity, boolean isFromColdStart) {
        if (activity != null && !activity.isFinishing() && canShowRate(isFromColdStart)) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            Fragment rateFragment = new RateDialogFragment();
            transaction.add(rateFragment, null);
            transaction.commitAllowingStateLoss();
            // Runs the add straight away, so the dialog exists as soon as this method returns.
            activity.getSupportFragmentManager().executePendingTransactions();
        }
    }

    private static void markRateShown(boolean isFromColdStart) {
        long now = System.currentTimeMillis();
        PrefsManager.getInstance().putLong("cloudTimeInterval_startTime", now);
        PrefsManager.getInstance().putInt("launchDualAppCount", 0);
        if (isFromColdStart) {
            PrefsManager.getInstance().putInt("rateCount", 0);
        }
    }

    /**
     * Skips every eligibility check, although the show listener still increments rateCount.
     */
    public static void showRateDialog(AppCompatActivity activity) {
        if (activity != null && !activity.isFinishing()) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            Fragment rateFragment = new RateDialogFragment();
            transaction.add(rateFragment, null);
            transaction.commitAllowingStateLoss();
            activity.getSupportFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Grows the ripple from 0.3 to 1.0 while its alpha goes 0.5, 1.0, 0 over 1500 ms after the
     * given delay.
     */
    private void playRippleAnimation(ImageView rippleView, long startDelay) {
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0.3f, 1.0f);
        scaleAnimator.addUpdateListener(animation -> {
            float scale = (float) animation.getAnimatedValue();
            rippleView.setScaleX(scale);
            rippleView.setScaleY(scale);
            // The view is made visible in the first update, so a delayed ripple stays hidden until
            // its delay has passed.
            rippleView.setVisibility(View.VISIBLE);
        });
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0.5f, 1.0f, 0f);
        alphaAnimator.addUpdateListener(animation -> {
            float alpha = (float) animation.getAnimatedValue();
            rippleView.setAlpha(alpha);
        });
        AnimatorSet rippleSet = new AnimatorSet();
        rippleSet.setDuration(1500);
        rippleSet.setStartDelay(startDelay);
        rippleSet.playTogether(scaleAnimator, alphaAnimator);
        rippleSet.start();
    }

    private void playStarAnimation(int starIndex) {
        // Set before the isAdded check and cleared when the last star's bounce ends.
        hasRated = true;
        if (!isAdded()) {
            return;
        }
        ImageView star = starViews.get(starIndex);
        star.setImageResource(R.drawable.icon_star_light);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rate_star_show);
        animation.setDuration(300);
        animation.setAnimationListener(new StarAnimationListener(this, star, starIndex));
        animation.setStartOffset(starIndex * 300L);
        star.startAnimation(animation);
    }

    /**
     * Only canShowCloudRate decides the result; isFromColdStart does not change it.
     */
    public static boolean canShowRate(boolean isFromColdStart) {
        return canShowCloudRate();
    }

}
