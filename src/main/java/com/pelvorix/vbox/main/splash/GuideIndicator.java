/*
 * Draws a row or column of dots that follows a ViewPager's current page. The constructor reads the
 * drawable, margin and size from styled attributes and builds one LayoutParams that every dot
 * shares. bindIndicators adds one ImageView per page, and the listener added by bindViewPager
 * marks the dot at the selected index. Callers bind the pager, add the dots and then set the first
 * selection, because selection only affects dots that already exist.
 */
package com.pelvorix.vbox.main.splash;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.pelvorix.vbox.main.R;

public class GuideIndicator extends LinearLayout {
    /**
     * Built once in the constructor and passed to every addView, so all dots get the same size and
     * margin.
     */
    private LayoutParams mLayoutParams;
    /**
     * Pixel values used when the attribute is absent; when the attribute is present but cannot be
     * read as a dimension, the 5 dp default applies instead.
     */
    private int mDrawableMargin = 10;
    private int mDrawableSize = 10;
    private Drawable mIndicatorDrawable;
    private static final int MIN_COUNT = 1;

    public GuideIndicator(Context context) {
        this(context, null);
    }

    /**
     * Selection state for index
     */
    private void setSelectedState(int index) {
        // Only the child at index ends up selected; an index outside 0..count-1 leaves every dot
        // unselected.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            v.setSelected(i == index);
        }
    }

    /**
     * Bind indicator dots
     *
     * @param count number of indicators; a single page shows none
     * @return GuideIndicator
     */
    public GuideIndicator bindIndicators(int count) {
        // Existing dots are cleared first, so a second call with a new count rebuilds the dots
        // instead of appending to them; a count of 0 leaves the indicator empty.
        removeAllViews();
        if (count == MIN_COUNT) return this;

        for (int i = 0; i < count; ++i) {
            ImageView v = new ImageView(getContext());
            // Each dot gets its own drawable from the constant state, so one dot's selected state
            // does not show on the others.
            v.setBackgroundDrawable(mIndicatorDrawable.getConstantState().newDrawable());
            v.setClickable(true);
            addView(v, mLayoutParams);
        }
        return this;
    }

    /**
     * Bind and add a listener for ViewPager
     *
     * @param viewPager ViewPager
     */
    public void bindViewPager(ViewPager viewPager) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager must not be null.");
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // nothing to do here!
            }

            @Override
            public void onPageSelected(int newIndex) {
                setSelectedState(newIndex);
            }

            @Override
            public void onPageScrollStateChanged(int scrollState) {
                // nothing to do here!
            }
        });
    }

    /**
     * Refresh the state of the current selection manually
     *
     * @param position index position
     */
    public void notifySelectedItemChanged(int position) {
        setSelectedState(position);
    }

    /**
     * Set the selection index
     *
     * @param index index
     * @return GuideIndicator
     */
    public GuideIndicator setDefaultSelectedItem(int index) {
        setSelectedState(index);
        return this;
    }

    public GuideIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // 5 dp converted to pixels, e.g. 10 px at density 2.0.
        int defaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, getResources()
                .getDisplayMetrics());

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShapeIndicator);

        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            // 0: indicator drawable, 1: drawable margin, 2: drawable size
            switch (attr) {
                case 0:
                    mIndicatorDrawable = a.getDrawable(attr);
                    break;
                case 1:
                    mDrawableMargin = (int) a.getDimension(attr, defaultSize);
                    break;
                case 2:
                    mDrawableSize = (int) a.getDimension(attr, defaultSize);
                    break;
            }
        }

        a.recycle();

        if (mIndicatorDrawable == null) {
            mIndicatorDrawable = getContext().getResources().getDrawable(R.drawable.selector_indicator);
        }

        mLayoutParams = new LayoutParams(mDrawableSize, mDrawableSize);
        // getOrientation already reflects the orientation attribute read by the LinearLayout
        // constructor, so vertical dots are spaced below and horizontal ones to the right,
        // including the last dot.
        if (getOrientation() == VERTICAL) {
            mLayoutParams.bottomMargin = mDrawableMargin;
        } else {
            mLayoutParams.rightMargin = mDrawableMargin;
        }
    }
}
