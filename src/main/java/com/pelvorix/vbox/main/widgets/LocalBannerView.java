/*
 * Shows a looping image carousel: a ViewPager of images loaded by Glide, either from URL strings
 * or from drawable resource ids, with a row of indicator dots below. Callers first pass the images
 * with loadData or loadDrawables, which also set count. They then call display, which builds the
 * pages and dots and starts auto-advance, or show, which builds them without the timer. The
 * adapter reports count + 2 pages and maps each page to an image by position % count, and
 * finishUpdate moves edge pages onto their twins. Touching the view pauses the timer, releasing
 * restarts it, and cancel stops it.
 */
package com.pelvorix.vbox.main.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.util.AppUiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * the banner view,support local view , custom size and margin
 */
public class LocalBannerView extends FrameLayout implements ViewPager.OnPageChangeListener {

    /**
     * URLs used when isLoadLocal is false; init starts it as an empty list, and loadData replaces
     * it with the caller's list.
     */
    private List<String> mUrls;
    /**
     * Drawable resource ids; stays null until loadDrawables is called.
     */
    private List<Integer> resourcesId;
    private String TAG = "BannerView";
    /**
     * drawViewpager fills this with count views; only its size is read, by getCount, because each
     * page builds its own ImageView.
     */
    private List<ImageView> mViewpagerViews;
    /**
     * Entry i is the dot for image i; it stays empty when count is 1 or less.
     */
    private List<ImageView> mDotImageviews;
    private ViewPager mViewPager;
    private LinearLayout mDotlayout;
    private Context context;
    /**
     * Number of images, set by loadData or loadDrawables; it is the divisor in every position %
     * count page-to-image mapping.
     */
    private int count;
    /**
     * Dot width and height in pixels.
     */
    private int size;
    /**
     * Pixel gap on each side of a dot, so with both defaults each dot takes 10 + 2 * 10 = 30dp of
     * the row.
     */
    private int margin;
    /**
     * Index the timer moves to next; it starts at 0 and cycles through 0..count-1.
     */
    private int currentItem;
    private final int DELAY_TIME = 2000;
    /**
     * Created with no arguments, so it is bound to the looper of the thread that constructs the
     * view, and mTask runs on that thread.
     */
    private Handler handler = new Handler();
    private BannerClickListener mBannerClicklistener;
    private BannerPagerAdapter mPagerAdapter;
    /**
     * Chooses resource ids over URLs in instantiateItem; only loadDrawables sets it, and nothing
     * sets it back to false.
     */
    private boolean isLoadLocal = false;

    public LocalBannerView(Context context) {
        super(context);
        init(context, null);
    }

    public LocalBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LocalBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * With one image or none, no dots are drawn, so no indicator appears.
     */
    private void drawDots() {
        if (count > 1) {
            for (int i = 0; i < count; i++) {
                ImageView imageView = new ImageView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.leftMargin = params.rightMargin = margin;
                imageView.setLayoutParams(params);
                mDotImageviews.add(imageView);
                if (i == 0) {
                    imageView.setImageResource(R.drawable.dot_selected);
                } else {
                    imageView.setImageResource(R.drawable.dot_normal);
                }
                mDotlayout.addView(imageView);
            }
        }
    }

    /**
     * The adapter is set only after the views are added, so its first getCount call already sees
     * count + 2 pages.
     */
    private void drawViewpager() {

        for (int i = 0; i < count; i++) {
            ImageView imgView = new ImageView(context);
            imgView.setScaleType(ImageView.ScaleType.FIT_XY);
            mViewpagerViews.add(imgView);
        }
        if (mViewpagerViews != null) {
            mPagerAdapter = new BannerPagerAdapter();
            mViewPager.setAdapter(mPagerAdapter);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        mUrls = new ArrayList<String>();
        mViewpagerViews = new ArrayList<ImageView>();
        mDotImageviews = new ArrayList<ImageView>();
        // When built from code, attrs is null and every read falls back to its default.
        TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.Banner);
        // Size comes from index 1 and margin from index 0 of the Banner styleable, and both
        // default to 10dp converted to pixels.
        size = attr.getDimensionPixelSize(1, AppUiUtils.dpToPx(10));
        margin = attr.getDimensionPixelSize(0, AppUiUtils.dpToPx(10));
        attr.recycle();
        // With attachToRoot set to true, the layout is inflated straight into this frame.
        View localView = LayoutInflater.from(context).inflate(R.layout.banner_layout, this, true);
        mViewPager = (ViewPager) localView.findViewById(R.id.viewpager);
        mDotlayout = (LinearLayout) localView.findViewById(R.id.layout_dot);
        // Registering here lets onPageSelected keep the dots in step with swipes and with timer
        // moves.
        mViewPager.addOnPageChangeListener(this);
    }

    /**
     * Each call queues one post of mTask; removeCallbacks(mTask) in stopAuto or cancel clears
     * every pending one.
     */
    private void setAuto() {
        handler.postDelayed(mTask, DELAY_TIME);
    }

    private void stopAuto() {
        handler.removeCallbacks(mTask);
    }

    /**
     * Same effect as stopAuto; it is public so owners can stop the timer, for example when the
     * banner leaves the screen.
     */
    public void cancel() {
        handler.removeCallbacks(mTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                EsLog.e(TAG, "stopauto run");
                stopAuto();
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                setAuto();
                EsLog.e(TAG, "setAuto run");
                break;

        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Must follow loadData or loadDrawables, because both drawing steps depend on count.
     */
    public void display() {
        drawViewpager();
        drawDots();
        setAuto();
    }

    /**
     * Keeps the caller's list instead of copying it, and returns this for chaining.
     */
    public LocalBannerView loadData(List<String> urls) {
        mUrls = urls;
        count = urls.size();
        return this;
    }

    /**
     * Also switches image loading to resource ids for the rest of the view's life.
     */
    public LocalBannerView loadDrawables(List<Integer> rids) {
        resourcesId = rids;
        count = rids.size();
        isLoadLocal = true;
        return this;
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Each page lights the dot of the image it shows, using the same position % count mapping
     * as the adapter.
     */
    public void onPageSelected(int position) {
        // With count 3, page 4 lights dot 1.
        int newPosition = position % count;
        // dots are only drawn when there is more than one item
        for (int i = 0; i < count && i < mDotImageviews.size(); i++) {
            if (i == newPosition) {
                ((ImageView) mDotImageviews.get(i)).setImageResource(R.drawable.dot_selected);
            } else {
                ((ImageView) mDotImageviews.get(i)).setImageResource(R.drawable.dot_normal);
            }
        }
    }

    /**
     * Advances one page, then reposts itself, so it keeps running until removeCallbacks stops it.
     */
    Runnable mTask = new Runnable() {
        @Override
        public void run() {
            currentItem++;
            // With count 3, the sequence is 1, 2, 0, 1 and so on.
            if (currentItem >= count) {
                currentItem = 0;
            }
            // The page change is animated, unlike the jumps in finishUpdate.
            mViewPager.setCurrentItem(currentItem);
            handler.postDelayed(this, DELAY_TIME);
        }
    };

    class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {

            // Two pages more than there are images, so the pager can scroll past either end. With
            // 3 images the pages are 0..4 and each maps back to an image by position % count.
            // No images means no pages.
            return mViewpagerViews.isEmpty() ? 0 : mViewpagerViews.size() + 2;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page's view as its key, so an identity check is enough.
            return arg0 == arg1;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // Runs after each pager update. Page 0 jumps to page count and page count + 1 jumps to
            // page 1, both without animation, so the loop has no visible seam.
            int position = mViewPager.getCurrentItem();
            EsLog.e(TAG, "finishUpdate change before position == " + position);
            if (position == 0) {
                // With count 3, page 0 and page 3 both show image 0, so the jump changes nothing
                // visible.
                position = count;
                mViewPager.setCurrentItem(position, false);
            } else if (position == count + 1) {
                mViewPager.setCurrentItem(1, false);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each page gets its own ImageView, so pages showing the same image never share a
            // view. With count 3, pages 3 and 4 show images 0 and 1.
            int newPosition = position % count;
            // Copied into a final variable for the click listener, which reports the image index
            // rather than the page index.
            final int index = newPosition;
            ImageView v = new ImageView(context);
            v.setScaleType(ImageView.ScaleType.FIT_XY);
            // The view must be added to the container before it is returned; destroyItem removes
            // it again.
            container.addView(v);
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mBannerClicklistener != null) {
                        mBannerClicklistener.onBannerClick(index);
                    }
                }
            });
            // Glide loads the image into v asynchronously, and an empty source list leaves the
            // page blank.
            if (isLoadLocal) {
                if (resourcesId.size() > 0) {
                    Glide.with(context).load((Object) resourcesId.get(newPosition)).into(v);
                }
            } else {
                if (mUrls.size() > 0) {
                    Glide.with(context).load((Object) mUrls.get(newPosition)).into(v);
                }
            }
            return v;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    /**
     * Called with the image index, from 0 to count - 1.
     */
    public interface BannerClickListener {
        void onBannerClick(int index);
    }

    /**
     * The listener is read at click time, so it can be set before or after display.
     */
    public void setBannerClicklistener(BannerClickListener listener) {
        mBannerClicklistener = listener;
    }

    /**
     * setPadding takes pixels, and this call sets the left, top and right padding to zero.
     */
    public void setDotBottomPading(int dpPxSmall) {
        mDotlayout.setPadding(0, 0, 0, dpPxSmall);
    }

    /**
     * Builds the pages and dots without starting the timer, though releasing a touch still starts
     * it through dispatchTouchEvent.
     */
    public void show() {
        drawViewpager();
        drawDots();
    }
}
