/*
 * A VIP banner. createView inflates its layout with a null parent and sets a click that reports
 * the event and opens VipMember1Activity. getValue returns the last created view, or null before
 * createView, and title and subtitle are empty strings.
 */
package com.pelvorix.vbox.main.home.models;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.VipMember1Activity;
import com.pelvorix.vbox.main.widgets.banner.BannerItem;
import com.bellevo.ui.statistics.ReportService;

public class VipBanner implements BannerItem {
    private Context mContext;
    private View vipView;
    private AnimatorSet animator;

    public VipBanner(Context context) {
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
        return vipView;
    }

    @Override
    public boolean matches(BannerItem bannerItem) {
        return false;
    }

    private void bindClick() {
        if (vipView != null) {
            // Each click reports first and then starts the activity through mContext, the
            // constructor's context rather than the parent's.
            vipView.setOnClickListener(view -> {
                ReportService.reportEvent("home_bottom_vip_banner_click");
                Intent intent = new Intent(mContext, VipMember1Activity.class);
                mContext.startActivity(intent);
            });
        }
    }


    @Override
    public View createView(ViewGroup parent) {
        vipView = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_view_vip, null, false);
        bindClick();
        return vipView;
    }


    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }


}
