/*
 * setEntries builds every page view up front and installs a PagerAdapter that hands those same
 * views to the ViewPager. Each page selection moves the indicator dot and is passed on to the
 * listener together with its entry. Auto-turning is a Runnable that posts itself again on this
 * view: start arms it, detaching from the window cancels it, reattaching arms it again only after
 * start, and destroy clears the flag and the pages. setEntries and setIndicatorView each bring the
 * indicator up to date, so they can be called in either order.
 */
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
 * Swipeable banner: one page per entry, each page the view its entry builds. Once started it turns
 * to the next page every few seconds while it is on screen.
 */
public class BannerView extends FrameLayout {

    public interface OnPageChangedListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(BannerItem entry, int position);

        void onPageScrollStateChanged(int state);
    }

    private static final long TURN_MS = 3000;
    private final ViewPager pager;
    /**
     * pages and entries stay aligned index for index, because onPageSelected looks up the entry at
     * the pager's position.
     */
    private final List<View> pages = new ArrayList<>();
    private final List<BannerItem> entries = new ArrayList<>();
    private PointRoundIndicatorView indicator;
    private OnPageChangedListener listener;
    private boolean started;
    /**
     * Wraps round: with 3 pages, index 2 turns to (2 + 1) % 3 = 0. With 0 or 1 page nothing moves,
     * but the Runnable still posts itself again, so the timer keeps running until removeCallbacks
     * stops it.
     */
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (pages.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % pages.size());
            }
            postDelayed(this, TURN_MS);
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (listener != null) {
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (indicator != null) {
                    indicator.setSelectedIndex(position);
                }
                if (listener != null) {
                    listener.onPageSelected(entries.get(position), position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (listener != null) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public void setEntries(List<? extends BannerItem> entries) {
        // Both lists are emptied before refilling, so an earlier call's pages cannot shift the
        // indices.
        pages.clear();
        this.entries.clear();
        this.entries.addAll(entries);
        for (BannerItem entry : entries) {
            // Views are built with the pager as parent but are not attached here; instantiateItem
            // adds them when the pager needs them.
            pages.add(entry.createView(pager));
        }
        // A fresh adapter on each call makes the ViewPager rebuild its pages from the new lists.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // The key object of each page is its view itself, as returned by instantiateItem.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // The same view object is attached and detached again as pages come and go, so an
                // entry's view is never rebuilt.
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
            indicator.setSelectedIndex(pager.getCurrentItem());
        }
        // Reports the shown entry to the listener straight after a rebuild; it is skipped when the
        // list is empty, where entries.get would throw.
        if (listener != null && !this.entries.isEmpty()) {
            listener.onPageSelected(this.entries.get(pager.getCurrentItem()), pager.getCurrentItem());
        }
    }

    /**
     * A lone banner never scrolls, whatever the mode.
     */
    public void setSinglePageMode(int mode) {
    }

    public void setIndicatorView(PointRoundIndicatorView indicator) {
        this.indicator = indicator;
        // An indicator attached after setEntries gets the current count and page at once.
        indicator.setCount(pages.size());
        indicator.setSelectedIndex(pager.getCurrentItem());
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
        this.listener = listener;
    }

    public void start() {
        started = true;
        // Cancelling first keeps only one turn pending, so repeated start calls or reattaching do
        // not stack timers that would turn pages faster.
        removeCallbacks(turn);
        postDelayed(turn, TURN_MS);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (started) {
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops turning while off screen; started stays true, so onAttachedToWindow resumes it.
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    public void destroy() {
        // With started false, a later attach no longer arms the timer.
        started = false;
        removeCallbacks(turn);
        pager.setAdapter(null);
        pages.clear();
        indicator = null;
    }
}
