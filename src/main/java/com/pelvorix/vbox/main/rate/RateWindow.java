/*
 * Shows an overlay prompt that plays a star animation and a hand-tap hint, then removes itself
 * after four seconds or when Home is pressed. A lazily created singleton owns the WindowManager,
 * layout params and inflater. show() either launches FixShowRateWindowActivity when overlay
 * drawing is not permitted or posts MSG_SHOW to a handler on the main looper. MSG_SHOW inflates
 * and adds the view, registers a Home-key receiver and schedules MSG_DISMISS, which removes the
 * view and unregisters the receiver. The hint chains animateHandTap, animateCircleFade and
 * slideOutTips through end listeners, and bottomCardShown limits that chain to two passes per
 * show.
 */
package com.pelvorix.vbox.main.rate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.util.AppUiUtils;
import com.pelvorix.vbox.main.util.DeviceUtil;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;

public class RateWindow {
    /**
     * Created on the first getInstance() call and shared afterwards, so one rateView field tracks
     * the overlay for every show and dismiss request.
     */
    private static RateWindow instance;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private LayoutInflater layoutInflater;
    private View rateView;
    private Context context;
    private TextView tipText;
    private ImageView handImage;
    private ImageView circleTipImage;
    private ImageView triTipImage;
    private LinearLayout bottomCard;
    // 动画参数常量
    private static final int SCALE_DURATION = 500;
    private static final int BOUNCE_DURATION = 500;
    private static final int FADE_IN_DURATION = 600;
    private static final int FADE_DURATION = 600;
    /**
     * Milliseconds from MSG_SHOW until the scheduled MSG_DISMISS; a repeated show while a dismiss
     * is already pending does not restart this timer.
     */
    private static final long AUTO_DISMISS_DELAY = 4000;
    /**
     * show() and dismiss() send the literal values 1 and 2, which equal these codes.
     */
    private static final int MSG_SHOW = 0x01;
    private static final int MSG_DISMISS = 0x02;
    /**
     * True from addView until MSG_DISMISS removes the view; it stops a second MSG_SHOW from adding
     * the window again and a second MSG_DISMISS from unregistering the receiver twice.
     */
    private boolean isShowing = false;
    /**
     * Cleared by every MSG_SHOW and set only by onHomeKeyPressed, so Home presses send MSG_DISMISS
     * at most once per show.
     */
    private boolean isDismissed = true;
    /**
     * Reset on each show; slideOutTips sets it after restarting the hand tap once, so the hint
     * sequence runs twice and then stops.
     */
    private boolean bottomCardShown = false;
    /**
     * Bound to the application's main looper, so both messages touch views and the WindowManager
     * on the UI thread whichever thread calls show() or dismiss().
     */
    private Handler handler =
            new Handler(ESApplication.getInstance().getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_SHOW:
                            if (!isShowing) {
                                // Views are inflated again for every show that adds the window and
                                // kept in fields so animation callbacks and MSG_DISMISS can reach
                                // them.
                                rateView =
                                        layoutInflater.inflate(R.layout.show_rate_windows, null);
                                tipText = rateView.findViewById(R.id.rating_dialog_2_go_gp_tip);
                                handImage = rateView.findViewById(R.id.gp_ratehand);
                                circleTipImage = rateView.findViewById(R.id.gp_ratecircletip);
                                triTipImage = rateView.findViewById(R.id.gp_ratetritip);
                                bottomCard = rateView.findViewById(R.id.rate_bottom_card);
                                tipText.getPaint().setFakeBoldText(true);
                                final GplayRatingStar star =
                                        (GplayRatingStar) rateView.findViewById(R.id.star);
                                isShowing = true;
                                // Drops any dismiss left pending from before, so the timer
                                // scheduled below gives this show the full AUTO_DISMISS_DELAY.
                                handler.removeMessages(MSG_DISMISS);
                                // The Home-key receiver is registered while the window is shown;
                                // MSG_DISMISS unregisters it.
                                context.registerReceiver(homeKeyReceiver, closeDialogsFilter);
                                windowManager.addView(rateView, layoutParams);
                                star.postDelayed(
                                        new Runnable() {
                                            public void run() {
                                                star.startAnimation();
                                            }
                                        },
                                        300);
                                fadeIn(bottomCard);
                                bottomCardShown = false;
                                handImage.postDelayed(
                                        new Runnable() {
                                            public void run() {
                                                animateHandTap(handImage);
                                            }
                                        },
                                        400);
                            }
                            setDismissed(false);
                            // Schedules a dismiss only when none is pending, so calling show()
                            // again during display keeps the original deadline instead of
                            // extending it.
                            if (!handler.hasMessages(MSG_DISMISS)) {
                                handler.sendEmptyMessageDelayed(MSG_DISMISS, AUTO_DISMISS_DELAY);
                            }
                            break;
                        case MSG_DISMISS:
                            // Both checks turn a second dismiss, or one before any show, into a
                            // no-op for the receiver and window; unregisterReceiver throws for a
                            // receiver that is not registered.
                            if (rateView != null && isShowing) {
                                isShowing = false;
                                context.unregisterReceiver(homeKeyReceiver);
                                // Removal is skipped when the view is no longer attached, and any
                                // exception from removeView is swallowed so rateView is still
                                // cleared.
                                if (rateView.getParent() != null) {
                                    try {
                                        windowManager.removeView(rateView);
                                    } catch (Exception e) {
                                    }
                                }
                                rateView = null;
                            }
                            // Clearing runs even when nothing was showing, because the image
                            // fields keep references to the last inflated views.
                            if (handImage != null) {
                                handImage.clearAnimation();
                            }
                            if (circleTipImage != null) {
                                circleTipImage.clearAnimation();
                            }
                            if (triTipImage != null) {
                                triTipImage.clearAnimation();
                            }
                            break;
                    }
                }
            };
    private final String reasonExtraKey = "reason";
    private final String homeKeyReason = "homekey";
    IntentFilter closeDialogsFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
    /**
     * Acts only on CLOSE_SYSTEM_DIALOGS broadcasts whose reason extra equals homekey; a missing
     * extra gives null, which TextUtils.equals treats as unequal.
     */
    private BroadcastReceiver homeKeyReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                        String reason = intent.getStringExtra(reasonExtraKey);
                        if (TextUtils.equals(reason, homeKeyReason)) {
                            onHomeKeyPressed();
                        }
                    }
                }
            };

    /**
     * The constructor reads ESApplication.getInstance(), so the application object must exist
     * before the first call; the class lock keeps concurrent first calls from creating two
     * instances.
     */
    public static RateWindow getInstance() {
        synchronized (RateWindow.class) {
            if (instance == null) {
                instance = new RateWindow();
            }
        }

        return instance;
    }

    private RateWindow() {
        // The application context is used both to register the Home-key receiver and to start the
        // fallback activity.
        context = ESApplication.getInstance();
        windowManager = (WindowManager) context.getSystemService("window");

        layoutParams = new WindowManager.LayoutParams();
        // The window type comes from AppConstants; these params are set once here and reused for
        // every addView.
        layoutParams.type = AppConstants.SDK_API_LEVEL_CODE;
        layoutParams.width = -1;
        layoutParams.height = -1;
        layoutParams.flags = 24;
        layoutParams.format = 1;

        layoutInflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }

    /**
     * Posts MSG_DISMISS at once; unlike onHomeKeyPressed it leaves isDismissed unchanged.
     */
    public void dismiss() {
        handler.sendEmptyMessage(2);
    }

    /**
     * Called from homeKeyReceiver; after the first press, further presses do nothing until the
     * next show clears isDismissed.
     */
    public void onHomeKeyPressed() {
        if (!isDismissed) {
            handler.sendEmptyMessage(2);
            setDismissed(true);
        }
    }

    /**
     * Moves the hand 3 px down while tilting it 10 degrees on each axis over BOUNCE_DURATION, then
     * reveals both tip images and starts the circle ripple.
     */
    private void animateHandTap(final View hand) {
        hand.setVisibility(View.VISIBLE);
        ObjectAnimator translate = ObjectAnimator.ofFloat(hand, "translationY", 0.0f, 3.0f);
        ObjectAnimator rotationX = ObjectAnimator.ofFloat(hand, "rotationX", 0.0f, 10.0f);
        ObjectAnimator rotationY = ObjectAnimator.ofFloat(hand, "rotationY", 0.0f, -10.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translate, rotationX, rotationY);
        animatorSet.setDuration(BOUNCE_DURATION);
        animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        circleTipImage.setVisibility(View.VISIBLE);
                        triTipImage.setVisibility(View.VISIBLE);
                        hand.clearAnimation();
                        animateCircleFade(circleTipImage);
                    }
                });
        animatorSet.start();
    }

    /**
     * Fades the circle out while growing it to 1.5 times its size, then slides the hand and
     * triangle away; each pass starts from alpha 1 and scale 1 again because ofFloat is given
     * explicit start values.
     */
    private void animateCircleFade(final View circle) {
        ObjectAnimator fade = ObjectAnimator.ofFloat(circle, "alpha", 1.0f, 0.0f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(circle, "scaleX", 1.0f, 1.5f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(circle, "scaleY", 1.0f, 1.5f);
        if (DeviceUtil.supportsViewProperties()) {
            circle.setPivotX((float) (circle.getWidth() >> 2));
            circle.setPivotY((float) (circle.getHeight() >> 2));
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(fade, scaleX, scaleY);
        animatorSet.setDuration(SCALE_DURATION);
        animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        circle.clearAnimation();
                        slideOutTips(handImage, triTipImage);
                    }
                });
        animatorSet.start();
    }

    /**
     * On API 23 and above without overlay permission nothing is shown here and the Runnable starts
     * FixShowRateWindowActivity after 1 ms; otherwise MSG_SHOW runs after 400 ms.
     */
    public void show() {
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(context)) {
            handler.postDelayed(
                    new Runnable() {
                        public void run() {
                            Intent intent = new Intent(context, FixShowRateWindowActivity.class);
                            if (Build.VERSION.SDK_INT < 21) {
                                intent.addFlags(524288);
                            } else {
                                intent.addFlags(524288);
                            }
                            intent.addFlags(268435456);
                            context.startActivity(intent);
                        }
                    },
                    1);
        } else {
            handler.sendEmptyMessageDelayed(1, 400);
        }
    }

    private void setDismissed(boolean isDismissed) {
        this.isDismissed = isDismissed;
    }

    // 淡入动画
    private void fadeIn(View view) {
        // The card's alpha is forced to 0 at start, so it fades in from fully transparent whatever
        // alpha the layout gave it.
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(fadeIn);
        animatorSet.setDuration(FADE_IN_DURATION);
        animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                    }
                });
        animatorSet.start();
    }

    private void slideOutTips(final View hand, final View triangle) {
        // Example: on a 1920-pixel-high display where dpToPx(200) returns 600, height is 1320, so
        // the hand ends at translationY -1320 and the triangle at -660.
        int dpToPx = AppUiUtils.dpToPx(200);
        int height = windowManager.getDefaultDisplay().getHeight() - dpToPx;

        // 上移动画（手）
        ObjectAnimator handFade = ObjectAnimator.ofFloat(hand, "alpha", 1.0f, 0.0f);
        ObjectAnimator handSlide = ObjectAnimator.ofObject(hand, "translationY", new IntEvaluator(),
                0, -height);

        // 上移动画（三角形）
        ObjectAnimator triangleFade = ObjectAnimator.ofFloat(triangle, "alpha", 1.0f, 0.0f);
        ObjectAnimator triangleSlide = ObjectAnimator.ofObject(triangle, "translationY", new IntEvaluator(),
                0, -height / 2);

        // 设置动画时长
        triangleFade.setDuration(300L);
        triangleSlide.setDuration(300L);
        handFade.setDuration(FADE_DURATION);
        handSlide.setDuration(FADE_DURATION);

        // 组合动画
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(handFade, handSlide, triangleFade, triangleSlide);
        animatorSet.start();

        // 添加动画监听器
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // The repeat only happens when DeviceUtil.supportsViewProperties() is true; hand
                // alpha is reset to 1 because handFade left it at 0.
                if (DeviceUtil.supportsViewProperties()) {
                    hand.clearAnimation();
                    triangle.clearAnimation();
                    if (!bottomCardShown) {
                        hand.setAlpha(1.0f);
                        animateHandTap(handImage);
                        bottomCardShown = true;
                    }
                }
            }
        });
    }
}
