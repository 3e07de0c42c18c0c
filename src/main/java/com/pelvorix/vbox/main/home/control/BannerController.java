/*
 * Process-wide singleton that builds the home screen's banner list and hands it to a BannerView.
 * setup stores the context and, only while the list is empty, adds the invite banner on Lollipop
 * or later, the VIP banner unless the VPNSUBSUCCESS preference is true, and the offer banner when
 * the price config is switched on for unsubscribed users. clearBanners must empty the list before
 * setup will rebuild it; release drops the context and cancels and nulls the three banner objects
 * but leaves the list as is. The bind methods give a banner's view a pulsing button and a click
 * that opens a VPN screen.
 */
package com.pelvorix.vbox.main.home.control;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.cms.CmsVpnConfig;
import com.pelvorix.vbox.main.cms.PriceConfigManager;
import com.pelvorix.vbox.main.home.models.InviteBanner;
import com.pelvorix.vbox.main.home.models.OffBanner;
import com.pelvorix.vbox.main.home.models.VipBanner;
import com.pelvorix.vbox.main.util.CommonUtils;
import com.pelvorix.vbox.main.util.CountryUtils;
import com.pelvorix.vbox.main.util.PrefsManager;
import com.pelvorix.vbox.main.vpn.VpnMainActivity;
import com.pelvorix.vbox.main.vpn.VpnNotSupportActivity;
import com.pelvorix.vbox.main.widgets.banner.BannerItem;
import com.pelvorix.vbox.main.widgets.banner.view.BannerView;
import com.pelvorix.vbox.main.widgets.banner.view.PointRoundIndicatorView;
import com.bellevo.ui.statistics.ReportService;

import java.util.ArrayList;
import java.util.List;

public class BannerController {
    /**
     * volatile lets the double-checked locking in getInstance see a fully built instance.
     */
    private static volatile BannerController instance;

    private InviteBanner vpnBanner;
    private OffBanner subscribeBanner;
    private VipBanner vipBanner;
    private AnimatorSet inviteAnimator;
    private AnimatorSet goAnimator;
    /**
     * Set by setup and cleared by release; the click handlers read it when tapped, so they need
     * setup to have run.
     */
    private Context context;
    /**
     * Holds banners in add order: invite, VIP, then offer.
     */
    List<BannerItem> banners = new ArrayList<>();

    private void bindGoButton(final BannerView bannerView, final InviteBanner inviteBanner) {
        // Reuses the view the banner already holds and creates one only when it is absent.
        View safeGoView = (View) inviteBanner.getValue();
        if (safeGoView == null) {
            safeGoView = inviteBanner.createView(bannerView);
        }
        if (safeGoView != null) {
            pulseView((ImageView) safeGoView.findViewById(R.id.banner_go_btn), goAnimator);
            safeGoView.setOnClickListener(view -> {
                // Outside developer mode, users in the China region get the not-supported screen
                // instead of the VPN screen.
                if (!CmsVpnConfig.isDeveloper() && CountryUtils.isChinaRegion()) {
                    Intent intent = new Intent(context, VpnNotSupportActivity.class);
                    context.startActivity(intent);
                    return;
                }
                Intent intent = new Intent(context, VpnMainActivity.class);
                // The go button passes action 2 where the invite button passes 1.
                intent.putExtra(AppConstants.GO_VPNMAIN_ACTION, 2);
                context.startActivity(intent);
            });
        }
    }

    public static BannerController getInstance() {
        // Checks once without the lock and again inside it, so later calls skip synchronization
        // and only one instance is ever built.
        if (instance == null) {
            synchronized (BannerController.class) {
                if (instance == null) {
                    instance = new BannerController();
                }
            }
        }
        return instance;
    }

    public void setup(final BannerView bannerView, Context context, final View view, RecyclerView recyclerView) {
        this.context = context;
        // Repeated calls keep the existing list instead of adding duplicates, though the new
        // context is still stored.
        if (banners.size() == 0) {
            // Banner objects survive across rebuilds unless release has nulled them.
            if (this.vpnBanner == null) {
                this.vpnBanner = new InviteBanner(context);
            }
            if (this.vipBanner == null) {
                this.vipBanner = new VipBanner(context);
            }
            if (this.subscribeBanner == null) {
                this.subscribeBanner = new OffBanner(context);
            }
            if (CommonUtils.isLollipopOrHigher()) {
                banners.add(this.vpnBanner);
            }
            PriceConfigManager.PriceInfo infoD = CmsVpnConfig.getPriceInfoD();
            boolean vpnsubsuccess = PrefsManager.getPreferences().getBoolean("VPNSUBSUCCESS", false);
            if (!vpnsubsuccess) {
                banners.add(this.vipBanner);
                // The show event is reported only when the VIP banner is actually added during a
                // rebuild.
                ReportService.reportEvent("home_bottom_vip_banner_show");
            }
            // A null price info or switchOn false leaves the offer banner out.
            if (infoD != null && infoD.switchOn && !vpnsubsuccess) {
                banners.add(this.subscribeBanner);
            }
            // With exactly one banner the view is switched to single-page mode before its entries
            // are set.
            if (banners.size() == 1) {
                bannerView.setSinglePageMode(2);
            }
            bannerView.setEntries(banners);
            final PointRoundIndicatorView pointRoundIndicatorView = (PointRoundIndicatorView) view.findViewById(R.id.biv_indicator);
            // The indicator is attached and shown only when there is more than one page.
            if (banners.size() > 1) {
                bannerView.setIndicatorView(pointRoundIndicatorView);
                pointRoundIndicatorView.setVisibility(View.VISIBLE);
            }
            // An empty list occurs only below Lollipop with VPNSUBSUCCESS true; then the banner
            // area is hidden and the recycler view fills its parent with no margins.
            if (banners.size() == 0 && recyclerView != null) {
                view.findViewById(R.id.page_banner_view).setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(0, 0, 0, 0);
                recyclerView.setLayoutParams(layoutParams);
            }
        }
    }

    public int getBannerCount() {
        return banners.size();
    }

    public void clearBanners() {
        List<BannerItem> list = this.banners;
        if (list != null) {
            list.clear();
        }
    }

    private void bindInviteButton(final BannerView bannerView, final InviteBanner inviteBanner) {
        View safeInviteView = (View) inviteBanner.getValue();
        if (safeInviteView == null) {
            safeInviteView = inviteBanner.createView(bannerView);
        }
        if (safeInviteView != null) {
            pulseView((TextView) safeInviteView.findViewById(R.id.banner_invite_btn), inviteAnimator);
            safeInviteView.setOnClickListener(view -> {
                if (!CmsVpnConfig.isDeveloper() && CountryUtils.isChinaRegion()) {
                    Intent intent = new Intent(context, VpnNotSupportActivity.class);
                    context.startActivity(intent);
                    return;
                }
                Intent intent = new Intent(context, VpnMainActivity.class);
                intent.putExtra(AppConstants.GO_VPNMAIN_ACTION, 1);
                context.startActivity(intent);
            });
        }
    }

    /**
     * Cancels the given set, then scales X and Y together from 1.0 to 1.1 and back; the set's 1500
     * ms duration applies to each animator and repeat count 3 gives four runs, about six seconds
     * in all.
     */
    private void pulseView(View view, AnimatorSet animatorSet) {
        view.clearAnimation();
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        AnimatorSet animatorSet2 = new AnimatorSet();
        ObjectAnimator ofFloat = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.1f, 1.0f);
        ObjectAnimator ofFloat2 = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.1f, 1.0f);
        animatorSet2.setDuration(1500L);
        ofFloat.setRepeatCount(3);
        ofFloat2.setRepeatCount(3);
        animatorSet2.play(ofFloat).with(ofFloat2);
        animatorSet2.start();
    }

    public void release() {
        // Nulling the context means any later banner click would start activities from a null
        // context until setup runs again.
        this.context = null;
        if (this.vpnBanner != null) {
            this.vpnBanner.cancelAnimation();
            this.vpnBanner = null;
        }
        if (this.subscribeBanner != null) {
            this.subscribeBanner.cancelAnimation();
            this.subscribeBanner = null;
        }
        if (this.vipBanner != null) {
            this.vipBanner.cancelAnimation();
            this.vipBanner = null;
        }
    }
}
