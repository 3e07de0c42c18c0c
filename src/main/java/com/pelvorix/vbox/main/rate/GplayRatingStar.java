/*
 * Inflates a row of five star views into itself and fades them all in on request. The stars are
 * looked up in onFinishInflate, so startAnimation needs inflation to have finished first;
 * FixShowRateWindowActivity calls it 300 ms after its onCreate.
 */
package com.pelvorix.vbox.main.rate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.cms.ExecutorHelper;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;

public class GplayRatingStar extends LinearLayout {

    private static final int STAR_COUNT = 5;
    private static final int DURATION_STAR_ANIMATION = 800;

    private View[] mStar = new View[STAR_COUNT];
    private ObjectAnimator[] mAlphaStar = new ObjectAnimator[5];

    public GplayRatingStar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout.inflate(context, R.layout.gpguide_ratestar, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mStar[0] = findViewById(R.id.star_1);
        mStar[1] = findViewById(R.id.star_2);
        mStar[2] = findViewById(R.id.star_3);
        mStar[3] = findViewById(R.id.star_4);
        mStar[4] = findViewById(R.id.star_5);
    }

    /**
     * Builds one alpha animator per star, then starts them from a runnable handed to
     * ExecutorHelper's postMain. Each star gets its own 800 ms set, so all five fade in at the
     * same moment rather than one after another.
     */
    public void startAnimation() {
        for (int i = 0; i < STAR_COUNT; i++) {
            mAlphaStar[i] = ObjectAnimator.ofFloat(mStar[i], "alpha", new float[]{0.0F, 1.0F});
        }

        ExecutorHelper.getInstance().postMain(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < STAR_COUNT; ++i) {
                    mStar[i].setVisibility(VISIBLE);
                    AnimatorSet mAnimatorSet = new AnimatorSet();
                    mAnimatorSet.playTogether(new Animator[]{mAlphaStar[i]});
                    mAnimatorSet.setDuration(DURATION_STAR_ANIMATION);
                    mAnimatorSet.start();
                }
            }
        });
    }

}
