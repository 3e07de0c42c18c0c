/*
 * Shows a full-window rating hint: a card fades in, a row of stars fades in, and a hand icon runs
 * a tilt, circle-burst and slide-away sequence before the activity closes itself. Control passes
 * from one animator end callback to the next: the tilt's end starts the circle fade-scale, that
 * end starts hideRateTips, and hideRateTips' end replays the tilt once, guarded by hasShownTip. A
 * tap on the background or the four-second timer finishes the activity, and onDestroy removes that
 * timer.
 */
package com.pelvorix.vbox.main.rate;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.util.AppUiUtils;
import com.pelvorix.vbox.main.util.DeviceUtil;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;

public class FixShowRateWindowActivity extends Activity {

    private static final int DURATION_ALPHA_OUT = 600;
    private static final int DURATION_SCALE_OUT = 500;
    private static final int DURATION_FADE_IN = 600;
    private static final int DURATION_TRANSLATE = 500;
    private static final long AUTO_CLOSE_DELAY = 4000;

    private LinearLayout bottomCard;
    private TextView tipText;
    private GplayRatingStar ratingStar;
    private ImageView handView;
    private ImageView circleTipView;
    private ImageView triangleTipView;
    /**
     * Limits the hand sequence to two runs: hideRateTips replays the tilt only while this is
     * false, then sets it to true.
     */
    private boolean hasShownTip = false;
    private Handler handler = new Handler(); // 用于管理定时任务的Handler
    /**
     * Held as a single instance so that onDestroy can remove exactly the callback that was posted;
     * passing a new Runnable to removeCallbacks would match nothing.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            FixShowRateWindowActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_rate_windows);
        tipText = findViewById(R.id.rating_dialog_2_go_gp_tip);
        handView = findViewById(R.id.gp_ratehand);
        circleTipView = findViewById(R.id.gp_ratecircletip);
        triangleTipView = findViewById(R.id.gp_ratetritip);
        bottomCard = findViewById(R.id.rate_bottom_card);
        // Makes the tip text bold through its Paint instead of through a bold typeface.
        tipText.getPaint().setFakeBoldText(true);
        ratingStar = (GplayRatingStar) findViewById(R.id.star);
        findViewById(R.id.background_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Posting on the star view delays the star fade-in by 300 ms, so it begins after the
        // card's fade-in has started.
        ratingStar.postDelayed(new Runnable() {
            @Override
            public void run() {
                ratingStar.startAnimation();
            }
        }, 300L);
        
        // 入场动画：底部卡片淡入
        fadeInView(bottomCard);
        
        hasShownTip = false;
        // Timeline when DeviceUtil.supportsViewAnimation() returns true: tilt 400–900 ms, circle
        // fade-scale 900–1400, hide 1400–2000, then the second run 2000–3600 ms. All of this ends
        // before the 4000 ms auto close.
        handView.postDelayed(new Runnable() {
            @Override
            public void run() {
                playTiltAnimation(handView);
            }
        }, 400);
        
        // 设置自动退出
        handler.postDelayed(finishRunnable, AUTO_CLOSE_DELAY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 移除定时任务
        handler.removeCallbacks(finishRunnable);
        
        // 清理动画
        if (handView != null) {
            handView.clearAnimation();
        }
        if (circleTipView != null) {
            circleTipView.clearAnimation();
        }
        if (triangleTipView != null) {
            triangleTipView.clearAnimation();
        }
    }

    /**
     * Fades the view out while it grows to 1.5 times its size over 500 ms. The end callback then
     * hides the hand and triangle tips, which are not this view.
     */
    private void playFadeScaleOut(final View view) {
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", new float[]{1.0f, 0.0f});
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", new float[]{1.0f, 1.5f});
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", new float[]{1.0f, 1.5f});
        if (DeviceUtil.supportsViewAnimation()) {
            // Shifting right by two divides by four, so the pivot sits a quarter of the way in
            // from the top-left corner. For example, an 80 px wide view gets a pivot X of 20.
            view.setPivotX(view.getWidth() >> 2);
            view.setPivotY(view.getHeight() >> 2);
        }

        AnimatorSet set = new AnimatorSet();
        set.playTogether(new Animator[]{fadeOut, scaleX, scaleY});
        set.setDuration(500L);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                view.clearAnimation();
                FixShowRateWindowActivity.this.hideRateTips(handView, triangleTipView);
            }
        });
        set.start();
    }

    /**
     * The translationY animator starts from 0, so a replay after hideRateTips moved the hand
     * upward snaps it back to its resting place before it tilts 10 degrees on both axes and drops
     * 3 px.
     */
    private void playTiltAnimation(final View view) {
        view.setVisibility(View.VISIBLE);
        ObjectAnimator moveDown = ObjectAnimator.ofFloat(view, "translationY", new float[]{0.0F, 3.0F});
        ObjectAnimator rotateX = ObjectAnimator.ofFloat(view, "rotationX", new float[]{0.0F, 10.0F});
        ObjectAnimator rotateY = ObjectAnimator.ofFloat(view, "rotationY", new float[]{0.0F, -10.0F});

        AnimatorSet set = new AnimatorSet();
        set.playTogether(new Animator[]{moveDown, rotateX, rotateY});
        set.setDuration(500L);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // The circle and triangle become visible only here, so they appear just as the
                // hand finishes its press.
                circleTipView.setVisibility(View.VISIBLE);
                triangleTipView.setVisibility(View.VISIBLE);

                view.clearAnimation();
                playFadeScaleOut(circleTipView);
            }
        });
        set.start();
    }
    
    // 淡入动画
    private void fadeInView(View view) {
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", new float[]{0.0F, 1.0F});
        
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(new Animator[]{fadeIn});
        animatorSet.setDuration(DURATION_FADE_IN);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        animatorSet.start();
    }

    /**
     * Moves the hand and triangle up while they fade. The hand travels screen height minus 200 dp
     * and the triangle half of that. For example, on a 2000 px screen where dpToPx(200) returns
     * 600, the hand ends at -1400 and the triangle at -700.
     */
    private void hideRateTips(final View renatehandView, final View ratetriview ) {
        final int ratetipheight = AppUiUtils.dpToPx(200);
        WindowManager windowManager = getWindowManager();
        int height = windowManager.getDefaultDisplay().getHeight() -ratetipheight;
        final int paramHeight = -height;
        ObjectAnimator handAlpha = ObjectAnimator.ofFloat(renatehandView,"alpha", 1f, 0f);
        IntEvaluator evaluator = new IntEvaluator();
        ObjectAnimator handTranslate = ObjectAnimator.ofObject(renatehandView, "translationY", evaluator, 0, paramHeight);


        ObjectAnimator tipAlpha = ObjectAnimator.ofFloat(ratetriview, "alpha", 1f, 0f);
        ObjectAnimator tipTranslate = ObjectAnimator.ofObject(ratetriview, "translationY", new IntEvaluator(), 0, paramHeight/2);


        // The triangle finishes in 300 ms while the hand takes 600 ms, so the set ends when the
        // hand does.
        tipTranslate.setDuration(300L);
        tipAlpha.setDuration(300L);
        handTranslate.setDuration(600L);
        handAlpha.setDuration(DURATION_ALPHA_OUT);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(new Animator[]{handAlpha, handTranslate, tipAlpha, tipTranslate});
        set.start();

        set.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animator) {

                // The replay happens only when DeviceUtil.supportsViewAnimation() returns true.
                // Otherwise the hand stays faded out after one run until the timer or a tap closes
                // the window.
                if (DeviceUtil.supportsViewAnimation()) {
                    renatehandView.clearAnimation();
                    ratetriview.clearAnimation();

                    if (!hasShownTip) {
                        // Alpha must be restored here because the tilt animates only translation
                        // and rotation, so without this the hand would stay invisible from the
                        // fade.
                        renatehandView.setAlpha(1);
                        playTiltAnimation(handView);
                        hasShownTip = true;
                    }
                }
            }
        });


    }

}
