/*
 * A home banner inviting friends. createView inflates the layout, starts a pulse on the invite
 * button, and wires a click that opens a VPN screen and reports the click. getValue returns the
 * last created view, or null before createView. cancelAnimation stops the pulse from the latest
 * createView.
 */
package com.pelvorix.vbox.main.home.models;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.cms.CmsVpnConfig;
import com.pelvorix.vbox.main.util.CountryUtils;
import com.pelvorix.vbox.main.vpn.VpnMainActivity;
import com.pelvorix.vbox.main.vpn.VpnNotSupportActivity;
import com.pelvorix.vbox.main.widgets.banner.BannerItem;
import com.bellevo.ui.statistics.ReportService;

/**
 * 首页Banner邀请好友
 */
public class InviteBanner implements BannerItem {
    private Context mContext;
    private View mBannerInviteView;
    private AnimatorSet animator;

    public InviteBanner(Context context) {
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


    private void bindView(View view) {
        if (view != null) {
            TextView btn = (TextView) view.findViewById(R.id.banner_invite_btn);
            // The current animator field is passed in so the previous pulse is cancelled before a
            // new one replaces it.
            startPulse(btn, animator);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In developer mode the region check is skipped, so the VPN main screen opens
                    // with GO_VPNMAIN_ACTION set to 1. Otherwise a China region opens the
                    // not-supported screen.
                    boolean isChina = false;
                    if (!CmsVpnConfig.isDeveloper()) {
                        isChina = CountryUtils.isChinaRegion();
                    }
                    if (isChina) {
                        //不支持
                        Intent intent = new Intent(mContext, VpnNotSupportActivity.class);
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, VpnMainActivity.class);
                        intent.putExtra(AppConstants.GO_VPNMAIN_ACTION, 1);
                        mContext.startActivity(intent);
                    }
                    // 上报首页Banner邀请好友点击率
                    ReportService.reportEvent("home_banner_click", "invite");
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
        // Inflated with a null parent, so the parent argument is unused and the layout root's
        // layout parameters are not applied here.
        mBannerInviteView = LayoutInflater.from(mContext).inflate(R.layout.banner_view_invite_friend, null, false);
        bindView(mBannerInviteView);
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
        // The field and the local both point at the new set, which is what cancelAnimation later
        // cancels.
        animator = animatorSet = new AnimatorSet();
        ObjectAnimator scaleAnimatorx = ObjectAnimator.ofFloat(view, "scaleX", new float[]{1.0f, 1.1f, 1.0f});
        ObjectAnimator scaleAnimatory = ObjectAnimator.ofFloat(view, "scaleY", new float[]{1.0f, 1.1f, 1.0f});
        // The set's 1500 ms duration applies to each child. With 3 repeats, each axis plays 1.0 to
        // 1.1 to 1.0 four times, for 6000 ms in all.
        animatorSet.setDuration(1500);
        scaleAnimatorx.setRepeatCount(3);
        scaleAnimatory.setRepeatCount(3);
        animatorSet.play(scaleAnimatorx).with(scaleAnimatory);
        animatorSet.start();
    }
}
