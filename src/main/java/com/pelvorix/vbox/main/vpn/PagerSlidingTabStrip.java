/*
 * setViewPager builds one text tab per page title and listens to the pager. Scroll events move the
 * indicator line, and selection events recolor the tabs and may clear a dot. onDraw paints the
 * underline across the tabs first, then the indicator line, placed between the current tab and the
 * next in proportion to the scroll offset, then the red dots. The style setters store a value and
 * then either re-lay the tabs through updateTabs or only redraw.
 */
package com.pelvorix.vbox.main.vpn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.HashSet;
import java.util.Set;

/**
 * A row of tabs with the pager's page titles: a tap selects the page, a line under the tabs
 * follows the pager, and a tab can carry a red dot (a message) that selecting it clears when
 * msgToastPager is set.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Tab positions that show a dot. A position past the last tab is kept but not drawn.
     */
    private final Set<Integer> dots = new HashSet<>();
    private ViewPager pager;
    private int currentPosition;
    private float currentOffset;
    /**
     * The indicator and underline heights start at 0, so neither line shows until its setter is
     * called.
     */
    private float indicatorHeight;
    private float underlineHeight;
    private int indicatorColor = 0xFFFFFFFF;
    private int underlineColor = 0x1A000000;
    private int textColor = 0xFF666666;
    private int selectedTextColor = 0xFF000000;
    private int textSize;
    private int tabBackground;
    private boolean indicatorFollowsText;
    private boolean msgToastPager;
    private boolean shouldExpand;
    private boolean tabsScroll = true;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        // The default text size is 14sp converted to pixels; setTextSize later takes pixels
        // directly.
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                if (msgToastPager) {
                    dots.remove(position);
                }
                updateTabs();
            }
        });
        tabsContainer.removeAllViews();
        // The adapter must be set before this call. Titles are read once here, so later adapter
        // changes do not add or rename tabs.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            tabsContainer.addView(tab);
        }
        // Places the indicator at the pager's current page before any scroll event arrives.
        currentPosition = pager.getCurrentItem();
        updateTabs();
    }

    private void updateTabs() {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // With shouldExpand, each tab gets width 0 and weight 1, so all tabs share the width
            // equally whatever the length of their text.
            tab.setLayoutParams(shouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            tab.setPadding(padding, 0, padding, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // The selected color follows the pager's current item, so it changes on selection, not
            // while dragging.
            tab.setTextColor(pager != null && i == pager.getCurrentItem() ? selectedTextColor : textColor);
            // The default resource 0 removes any background.
            tab.setBackgroundResource(tabBackground);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        if (count == 0) {
            return;
        }
        int height = getHeight();
        paint.setColor(underlineColor);
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);

        float left = indicatorLeft(currentPosition);
        float right = indicatorRight(currentPosition);
        // For example, tab 0 spanning 0 to 100 and tab 1 spanning 100 to 250, at offset 0.5, give
        // a line from 50 to 175. The last tab has no next tab, so it is never blended.
        if (currentOffset > 0f && currentPosition < count - 1) {
            left += currentOffset * (indicatorLeft(currentPosition + 1) - left);
            right += currentOffset * (indicatorRight(currentPosition + 1) - right);
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);

        float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        paint.setColor(0xFFFF3B30);
        for (int position : dots) {
            if (position < count) {
                View tab = tabsContainer.getChildAt(position);
                // Each dot sits two radii to the right of the tab's indicator end, a quarter of
                // the strip's height below the tab's top.
                canvas.drawCircle(indicatorRight(position) + radius * 2, tab.getTop() + height / 4f, radius, paint);
            }
        }
    }

    private float indicatorLeft(int position) {
        TextView tab = (TextView) tabsContainer.getChildAt(position);
        // When the line follows the text, it is inset by half the free space on each side. A 120
        // px tab with 60 px of text gives a line from left+30 to right-30.
        return tab.getLeft() + (indicatorFollowsText ? (tab.getWidth() - textWidth(tab)) / 2f : 0f);
    }

    private float indicatorRight(int position) {
        TextView tab = (TextView) tabsContainer.getChildAt(position);
        return tab.getRight() - (indicatorFollowsText ? (tab.getWidth() - textWidth(tab)) / 2f : 0f);
    }

    private static float textWidth(TextView tab) {
        return tab.getPaint().measureText(String.valueOf(tab.getText()));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With tabsScroll false the strip neither intercepts nor handles touches, so it cannot be
        // dragged, yet taps still reach the tabs' click listeners.
        return tabsScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return tabsScroll && super.onTouchEvent(ev);
    }

    public void setIndicatorHeight(float height) {
        indicatorHeight = height;
        invalidate();
    }

    public void setIndicatorColorResource(int resId) {
        indicatorColor = getResources().getColor(resId);
        invalidate();
    }

    /**
     * True: the line spans the tab's text; false: the whole tab.
     */
    public void setIndicatorinFollowerTv(boolean followsText) {
        indicatorFollowsText = followsText;
        invalidate();
    }

    /**
     * Affects later selections only; no dot is cleared at the time of this call.
     */
    public void setMsgToastPager(boolean clearOnSelect) {
        msgToastPager = clearOnSelect;
    }

    public void setTextColor(int color) {
        textColor = color;
        updateTabs();
    }

    public void setTextSize(int px) {
        textSize = px;
        updateTabs();
    }

    public void setSelectedTextColorResource(int resId) {
        selectedTextColor = getResources().getColor(resId);
        updateTabs();
    }

    public void setUnderlineHeight(float height) {
        underlineHeight = height;
        invalidate();
    }

    public void setTabBackground(int resId) {
        tabBackground = resId;
        updateTabs();
    }

    public void setShouldExpand(boolean expand) {
        shouldExpand = expand;
        updateTabs();
    }

    public void setTabsScroll(boolean scroll) {
        tabsScroll = scroll;
    }

    /**
     * Works before or after setViewPager, because dots are kept by position and drawn only for
     * tabs that exist.
     */
    public void setMsgToast(int position, boolean show) {
        if (show) {
            dots.add(position);
        } else {
            dots.remove(position);
        }
        invalidate();
    }
}
