package com.pelvorix.vbox.main.widgets.banner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelvorix.vbox.main.widgets.banner.BannerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipeable banner: one page per entry, each page the view its entry builds.
 */
public class BannerView extends FrameLayout {

    private final ViewPager pager;
    private final List<View> pages = new ArrayList<>();
    private PointRoundIndicatorView indicator;

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (indicator != null) {
                    indicator.setSelectedIndex(position);
                }
            }
        });
    }

    public void setEntries(List<? extends BannerItem> entries) {
        pages.clear();
        for (BannerItem entry : entries) {
            pages.add(entry.createView(pager));
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        if (indicator != null) {
            indicator.setCount(pages.size());
        }
    }

    /**
     * A lone banner never scrolls, whatever the mode.
     */
    public void setSinglePageMode(int mode) {
    }

    public void setIndicatorView(PointRoundIndicatorView indicator) {
        this.indicator = indicator;
        indicator.setCount(pages.size());
        indicator.setSelectedIndex(pager.getCurrentItem());
    }

    public void destroy() {
        pager.setAdapter(null);
        pages.clear();
        indicator = null;
    }
}
