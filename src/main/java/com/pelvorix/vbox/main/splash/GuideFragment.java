/*
 * Runs the two-page onboarding pager. onViewCreated finds the pager and its dot indicator, then
 * setupPager attaches a GuidePagerAdapter, binds the indicator to the pager and reports which
 * guide page is shown. The first page's show event is sent directly during setup, and each later
 * selection sends the event for page one or page two. On tablets the indicator gets an extra
 * bottom margin.
 */
package com.pelvorix.vbox.main.splash;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.BaseFragment;
import com.pelvorix.vbox.main.util.DisplayUtils;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.pelvorix.vbox.main.vpn.DensityConverter;
import com.bellevo.ui.statistics.ReportService;

public class GuideFragment extends BaseFragment {

    private GuidePagerAdapter pagerAdapter;
    private ViewPager pager;
    private GuideIndicator indicator;
    /**
     * Number of guide pages passed to the adapter; the indicator draws one dot per page.
     */
    private static final int PAGE_COUNT = 2;

    public static GuideFragment newInstance() {
        final GuideFragment fragment = new GuideFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guide, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager = view.findViewById(R.id.fragment_guide_viewpager);
        indicator = view.findViewById(R.id.fragment_guide_indicator);
        setupPager();
        updateIndicatorMargin();
    }

    /**
     * The indicator's layout params must be FrameLayout.LayoutParams, or the cast fails; on
     * non-tablets the margin from the layout is kept.
     */
    private void updateIndicatorMargin() {
        if (DisplayUtils.isTablet(getContext())) {
            final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicator.getLayoutParams();
            params.bottomMargin = DensityConverter.dpToPx(15.0F);
            indicator.setLayoutParams(params);
        }
    }

    private void setupPager() {
        // The child fragment manager ties the guide pages to this fragment's lifecycle.
        pagerAdapter = new GuidePagerAdapter(getChildFragmentManager(), PAGE_COUNT);
        pager.setAdapter(pagerAdapter);
        indicator.bindViewPager(pager);
        indicator.bindIndicators(pager.getAdapter().getCount());
        // ViewPager does not call onPageSelected for the page it starts on, so dot 0 is selected
        // here and page one's event is sent directly below.
        indicator.setDefaultSelectedItem(0);
        ReportService.reportEvent("scene_guide_1_show");
        TraceHelper.logEvent("scene_guide_1_show");
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 counts as page two, which covers every page while
                // PAGE_COUNT is 2.
                if (position == 0) {
                    ReportService.reportEvent("scene_guide_1_show");
                    TraceHelper.logEvent("scene_guide_1_show");
                } else {
                    ReportService.reportEvent("scene_guide_2_show");
                    TraceHelper.logEvent("scene_guide_2_show");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
