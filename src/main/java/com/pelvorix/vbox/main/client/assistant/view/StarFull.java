/*
 * Fills this layout with a grid of pulsing star images. show() reads the exact pixel size from the
 * layout params, createPointList places row by clom positions, and the private show adds one
 * ImageView with its own scale animation at each position. setStarImg must run first, because it
 * sets the drawable and the star size that show() checks. Only the bottom-right star's animation
 * is listened to, and its end removes all stars, clears running and calls StarFullCallback.
 */
package com.pelvorix.vbox.main.client.assistant.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Random;

/**
 *
 * 不断展开的小星星
 */
public class StarFull extends RelativeLayout {

    private StarFullCallback callback;
    private Drawable starImgDrawable;

    private int mDrawWidth = 0;
    private int mDrawHeight = 0;
    // 重复次数
    private int mRepeatCount = 2;
    // 行数
    private int row = 5;
    // 列数
    private int clom = 5;
    private boolean running;

    public interface StarFullCallback {
        void onFinish();
    }

    public StarFull(Context context) {
        super(context);
    }


    /**
     * @param w         控件的宽
     * @param h         控件的高
     * @param ballWidth 球状的的宽高
     * @return 关键点的集合
     */
    private PointF[][] createPointList(int w, int h, int ballWidth) {
        // Holds each star's top-left corner as points[row][column]; show adds each star's own
        // random size and y offset later.
        PointF[][] points = new PointF[row][clom];
        // 每一行高度
        int heightPerRow = h / row;
        // 每一列宽度
        int widthPerColum = w / clom;
        // 间隔
        int interval = (widthPerColum - ballWidth) / 2;
        int height = 0;
        // With h 500 the rows sit at y 20, 100, 200, 300 and 400.
        for (int k = 0; k < row; k++) {
            if (k == 0) {
                // 第一行，上面空出一段，否则有掉落的感觉
                height = 20;
            } else {
                height = heightPerRow * k;
            }
            for (int i = 0; i < clom; i++) {
                if (i == 0) {
                    // The first column only jitters near the left edge. For a 40 px star the draw
                    // is 0..19 and values above 10 are negated, so x is 0..10 or -19..-11.
                    int randomXBall = randomInRange(0, ballWidth / 2);
                    if (randomXBall > ballWidth / 4) {
                        randomXBall = -1 * randomXBall;
                    }
                    // x只需要控制偏移即可
                    points[k][i] = new PointF(randomXBall, height);
                } else {
                    points[k][i] = new PointF(widthPerColum * i + interval, height);
                }

            }
        }
        return points;
    }


    /**
     * 取一定区间的随机值
     */
    private static int randomInRange(int min, int max) {
        int tempValue;
        if (min > max) {
            tempValue = max;
            max = min;
            min = tempValue;
        }
        // With a min of 0 the result is 0..max-1, so a star's extra size stays below mDrawWidth.
        // max must be positive after the swap, because nextInt rejects other bounds.
        tempValue = new Random().nextInt(max) % (max - min + 1) + min;
        return tempValue;
    }


    public boolean isRunning() {
        return running;
    }

    public void setCallback(StarFullCallback callback) {
        this.callback = callback;
    }

    /**
     * 设置缩放动画的重复次数
     *
     * @param repeatCount
     */
    public void setRepeatCount(int repeatCount) {
        this.mRepeatCount = repeatCount;
    }

    private void clearAllAnimation() {
        // Clears each child's view animation and then detaches every star, so all stars disappear
        // together.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.clearAnimation();
        }
        removeAllViews();
    }

    public void setStarImg(int resId, int widthPixel, int heightPixel) {
        setStarImg(getResources().getDrawable(resId), widthPixel, heightPixel);
    }

    /**
     * 如果想定制自己动态为准，自己定义gif，图片资源
     *
     * @param drawable    星星的图片
     * @param widthPixel  宽，单位像素
     * @param heightPixel 高，单位像素
     */
    public void setStarImg(Drawable drawable, int widthPixel, int heightPixel) {

        // Both sizes must be positive to override the size; otherwise the intrinsic size is used.
        // Only the drawable is stored, and show makes a new ImageView for each star.
        if (widthPixel > 0 && heightPixel > 0) {
            mDrawWidth = widthPixel;
            mDrawHeight = heightPixel;
        } else {
            mDrawWidth = drawable.getIntrinsicWidth();
            mDrawHeight = drawable.getIntrinsicHeight();
        }
        starImgDrawable = drawable;
    }

    public StarFull(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {

        // 控件的高宽
        int mFrameWidth = getLayoutParams().width;
        int mFrameHeight = getLayoutParams().height;

        int w = mFrameWidth;
        int h = mFrameHeight;

        // An unset star size or a non-exact layout size skips the show silently: running keeps its
        // value and no callback is made.
        if (mDrawWidth == 0 || w <= 0 || h <= 0) {
            String errorMsg = "star draw width " + mDrawWidth + " fw:" + w + " fh:" + h;
        } else {
            show(createPointList(w, h, mDrawWidth));
        }

    }

    /**
     * 由点的集合，展示动画
     *
     * @param pointFs
     */
    private void show(PointF[][] pointFs) {
        // Each call adds row times clom new ImageViews, which is 25 with the defaults.
        running = true;
        for (int k = 0; k < pointFs.length; k++) {
            PointF[] points = pointFs[k];
            for (int i = 0; i < points.length; i++) {
                PointF start = points[i];
                final ImageView ballImg = new ImageView(getContext());
                ballImg.setImageDrawable(starImgDrawable);
                ballImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Keyframes for both axes: half size, full size, then half size, around the view's
                // default center pivot.
                float[] xs = new float[]{0.5f,1,0.5f};
                ObjectAnimator animatorX = ObjectAnimator.ofFloat(ballImg, "scaleX", xs);
                ObjectAnimator animatorY = ObjectAnimator.ofFloat(ballImg, "scaleY", xs);
                // AnimatorSet's duration is applied to each child, so one pulse lasts that
                // duration and a star runs mRepeatCount + 1 times it; with 2 repeats, a 1250 ms
                // star runs 3750 ms.
                animatorX.setRepeatCount(mRepeatCount);
                animatorY.setRepeatCount(mRepeatCount);
                AnimatorSet animatorSet = new AnimatorSet();// 实例化一个AnimatorSet
                animatorSet.playTogether(animatorX, animatorY);
                // One random value per star sets its size and vertical offset, and its duration for
                // all but the last star. Example: 25 gives 1250 ms, a star 25 px larger and 25 px lower.
                int randomInRange = randomInRange(0, mDrawWidth);
                // The last star gets 1000 + mDrawWidth * 10, which is 1400 ms for a 40 px star,
                // while every other star gets at most 1390 ms.
                animatorSet.setDuration(k + 1 == row && i + 1 == clom ? 1000 + mDrawWidth * 10 : 1000 + randomInRange * 10);
                LayoutParams layoutParams = new LayoutParams(mDrawWidth + randomInRange, mDrawHeight + randomInRange);
                addView(ballImg, layoutParams);
                ballImg.setX(start.x);
                ballImg.setY(start.y + randomInRange);
                // Only the last-created, bottom-right star is listened to. Its duration is the longest
                // any star can get, so its end removes every star once all have finished.
                if (k + 1 == row && i + 1 == clom) {
                    // 找到最后一个动画，监听最后一个动画的结束情况
                    animatorSet.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Clears running and removes every star before notifying, so the
                            // callback sees an empty layout.
                            running = false;
                            clearAllAnimation();
                            if (callback != null) {
                                callback.onFinish();
                            }

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            // A cancel only clears running; the stars stay in place and no
                            // callback is made.
                            running = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }
                animatorSet.start();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch that reaches this layout, so taps on the stars are
        // not delivered to the views beneath it.
        return true;
    }

    public StarFull(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


}
