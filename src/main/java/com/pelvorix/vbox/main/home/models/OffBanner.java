/*
 * A discount banner. createView inflates its layout, pulses the go button, shows the discount from
 * CmsVpnConfig and reports clicks. getValue returns the last created view, or null before
 * createView, and cancelAnimation stops the latest pulse.
 */
package com.pelvorix.vbox.main.home.models;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.cms.CmsVpnConfig;
import com.pelvorix.vbox.main.widgets.banner.BannerItem;
import com.bellevo.ui.statistics.ReportService;

/**
 * 首页Banner折扣活动
 */
public class OffBanner implements BannerItem {
    private Context mContext;
    private View mBannerInviteView;
    private AnimatorSet animator;

    public OffBanner(Context context) {
        mContext = context;
    }

    @Override
    public CharSequence getTitle() {
        return "";
    }

    @Override
    public CharSequence getSubtitle() {
        return "";
    }

    @Override
    public Object getValue() {
        return mBannerInviteView;
    }

    private void bindView() {
        // Binding happens only once createView has set the view.
        if (mBannerInviteView != null) {
            ImageView btn = (ImageView) mBannerInviteView.findViewById(R.id.banner_go_btn);
            // Passing the current field lets the previous pulse be cancelled before startPulse
            // replaces the field.
            startPulse(btn, animator);
            TextView countOff = (TextView) mBannerInviteView.findViewById(R.id.count_off);

            // getPriceInfoD() must return non-null here. When discount1 is null or empty,
            // both views keep their layout text. For example, "30" shows "30%" and "30%OFF".
            String countStr = CmsVpnConfig.getPriceInfoD().discount1;
            TextView centerCountOff = (TextView) mBannerInviteView.findViewById(R.id.center_count_off);
            if (!TextUtils.isEmpty(countStr)) {
                countOff.setText(countStr + "%");
                centerCountOff.setText(countStr + "%OFF");
            }

            // A click only reports the event; it opens no screen.
            mBannerInviteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 上报首页Banner折扣点击
                    ReportService.reportEvent("home_banner_click", "vipoff");
                }
            });
        }
    }

    @Override
    public boolean matches(BannerItem bannerItem) {
        return false;
    }

    @Override
    public View createView(ViewGroup parent) {
        // Inflated with a null parent, so the parent only supplies the context and the layout
        // root's layout parameters are not applied.
        mBannerInviteView = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_view_activity_off, null, false);
        bindView();
        return mBannerInviteView;
    }


    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    // 设置View在x，y两个方向上抖动
    private void startPulse(View view, AnimatorSet animatorSet) {
        view.clearAnimation();

        // 如果上次有播放过动画，需要重置旧动画
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        animatorSet = new AnimatorSet();
        // The new set is stored in the field so that cancelAnimation can reach it.
        animator = animatorSet;
        ObjectAnimator scaleAnimatorx = ObjectAnimator.ofFloat(view, "scaleX", new float[]{1.0f, 1.1f, 1.0f});
        ObjectAnimator scaleAnimatory = ObjectAnimator.ofFloat(view, "scaleY", new float[]{1.0f, 1.1f, 1.0f});
        // Each child gets 1500 ms, and three repeats make four plays of 1.0 to 1.1 to 1.0 per
        // axis. That is 6000 ms in total, ending with the button back at scale 1.0.
        animatorSet.setDuration(1500);
        scaleAnimatorx.setRepeatCount(3);
        scaleAnimatory.setRepeatCount(3);
        animatorSet.play(scaleAnimatorx).with(scaleAnimatory);
        animatorSet.start();
    }
}
