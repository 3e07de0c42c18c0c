/*
 * Animates a ball image along a random path inside this layout. show() reads the exact pixel size
 * from the layout params, createPointList builds nine waypoints, and the private show plays them
 * as translation keyframes while the ball makes two full turns. setBallImg must be called first,
 * because it creates the ImageView and sets the ball size that show() checks. The one ImageView
 * and AnimatorSet are reused across runs, and the running flag and PinballCallback report when a
 * run ends.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 自定义图片的路径动画
 */
public class Pinball extends RelativeLayout {

    /**
     * Created once by setBallImg and null until then; each run removes it and adds it back as a
     * child, and a normal end removes it again.
     */
    private ImageView ballImg;

    // 小球的宽高
    private int mDrawWidth = 0;
    /**
     * The path margins use only mDrawWidth, and mDrawHeight serves only as the ball's layout
     * height, so the path treats the ball as square.
     */
    private int mDrawHeight = 0;

    /**
     * Copied from getLayoutParams() on every show(), so these must be exact pixel sizes;
     * MATCH_PARENT and WRAP_CONTENT are negative and make show() finish at once.
     */
    private int mFrameWidth = 0;
    private int mFrameHeight = 0;
    /**
     * Milliseconds for the whole path, shared evenly by the nine keyframes, so the default 2000
     * gives 250 ms per segment.
     */
    private long duration = 2000;
    private boolean running;
    private PinballCallback callback;
    /**
     * Kept so that the next show() can detach its listeners and cancel it before starting a new
     * run.
     */
    private AnimatorSet currentAnimator;

    public Pinball(Context context) {
        super(context);
    }


    /**
     * @param w         控件的宽
     * @param h         控件的高
     * @param ballWidth 球状的的宽高
     * @return 关键点的集合
     */
    private List<PointF> createPointList(int w, int h, int ballWidth) {
        // Shrinking both bounds by the ball width keeps every waypoint, which is the ball's
        // top-left corner, at a spot where the whole ball fits inside the frame.
        w = w - ballWidth;
        h = h - ballWidth;
        int wRandom = randomInRange(0, w);// 宽度，横向的坐标
        // These three values keep one ball width away from the corners; hRandom2 is drawn within
        // the width and is used as the top point's x.
        int hRandom = randomInRange(ballWidth, h - ballWidth);
        int hRandom2 = randomInRange(ballWidth, w - ballWidth);
        int hRandom3 = randomInRange(ballWidth, h - ballWidth);

        List<PointF> pointFs = new ArrayList<>();
        // 五个定位点（底部，右侧，顶部，左侧，底部）
        pointFs.add(new PointF(wRandom, h));
        pointFs.add(new PointF(w, hRandom));
        pointFs.add(new PointF(hRandom2, 0));
        pointFs.add(new PointF(0, hRandom3));
        pointFs.add(new PointF(wRandom, h));


        // After the lap the ball makes two short hops to the right, and each step adds 1 to
        // ballWidth/2 to x, clamped to w. With a 40 px ball and a start x of 100, steps of 12 and
        // 15 give a peak at (112, h-40) and a landing at (127, h).
        wRandom = wRandom + randomInRange(1, ballWidth / 2);
        if (wRandom > w) {
            wRandom = w;
        }
        pointFs.add(new PointF(wRandom, h - ballWidth));
        wRandom = wRandom + randomInRange(1, ballWidth / 2);
        if (wRandom > w) {
            wRandom = w;
        }
        pointFs.add(new PointF(wRandom, h));

        // Keeping the landing x lets the final landing repeat the same horizontal step, so it lies
        // as far past the second peak as that peak lies past the previous landing.
        int lastWRandom = wRandom;
        wRandom = wRandom + randomInRange(1, ballWidth / 2);
        if (wRandom > w) {
            wRandom = w;
        }
        // The second hop is lower: it rises only ballWidth/3 to ballWidth/2 above the floor, which
        // is 13 to 20 px for a 40 px ball.
        hRandom = h - randomInRange(ballWidth / 3, ballWidth / 2);
        pointFs.add(new PointF(wRandom, hRandom));

        wRandom = wRandom + (wRandom - lastWRandom);
        if (wRandom > w) {
            wRandom = w;
        }
        pointFs.add(new PointF(wRandom, h));
        return pointFs;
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
        // nextInt(max) yields 0..max-1, the modulo folds that into max-min+1 values, and min is
        // then added. For (10, 30) this gives 10..30, but for (0, 30) it gives only 0..29. max
        // must be positive after the swap, because nextInt rejects a bound of zero or less.
        tempValue = new Random().nextInt(max) % (max - min + 1) + min;
        return tempValue;
    }

    /**
     * Called when a run ends normally, or at once when show() cannot start. It is not called on
     * cancel.
     */
    public interface PinballCallback {
        void onFinish();
    }


    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * 如果想定制自己动态为准，自己定义gif，图片资源
     *
     * @param resId       资源路径
     * @param widthPixel  宽，单位像素
     * @param heightPixel 高，单位像素
     */
    public void setBallImg(int resId, int widthPixel, int heightPixel) {

        setBallImg(getResources().getDrawable(resId), widthPixel, heightPixel);
    }

    public void setCallback(PinballCallback callback) {
        this.callback = callback;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * 如果想定制自己动态为准，自己定义gif，图片资源
     *
     * @param drawable    球的图片
     * @param widthPixel  宽，单位像素
     * @param heightPixel 高，单位像素
     */
    public void setBallImg(Drawable drawable, int widthPixel, int heightPixel) {
        // The view is made only once, so later calls just swap its drawable and size.
        if (ballImg == null) {
            ballImg = new ImageView(getContext());
        }
        // Both sizes must be positive to override the size; otherwise the drawable's intrinsic
        // size is used.
        if (widthPixel > 0 && heightPixel > 0) {
            mDrawWidth = widthPixel;
            mDrawHeight = heightPixel;
        } else {
            mDrawWidth = drawable.getIntrinsicWidth();
            mDrawHeight = drawable.getIntrinsicHeight();
        }
        ballImg.setScaleType(ImageView.ScaleType.FIT_XY);
        ballImg.setImageDrawable(drawable);
    }

    public Pinball(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        running = true;

        // 控件的高宽
        mFrameWidth = getLayoutParams().width;
        mFrameHeight = getLayoutParams().height;

        // mDrawWidth stays 0 until setBallImg runs, so this check also keeps a null ballImg away
        // from the animation code.
        if (mDrawWidth == 0 || mFrameWidth <= 0 || mFrameHeight <= 0) {
            /** 尺寸不对，请检查xml中的layout */
            String errorMsg = "pinbal draw width " + mDrawWidth + " fw:" + mFrameWidth + " fh:" + mFrameHeight;
            running = false;
            if (callback != null) {
                callback.onFinish();
            }
        } else {
            show(createPointList(mFrameWidth, mFrameHeight, mDrawWidth));
        }
    }

    /**
     * 由点的集合，展示动画
     *
     * @param pointFs
     */
    private void show(List<PointF> pointFs) {
        // cancel() also fires onAnimationEnd, so without removing the listeners first the old run
        // would call onFinish, clear running and remove the ball.
        if (currentAnimator != null) {
            currentAnimator.removeAllListeners();
            currentAnimator.cancel();
        }
        // Detaching the ball here lets addView below add it again, since adding a view that
        // already has a parent throws.
        if (ballImg != null && ballImg.getParent() != null) {// 确保实例只持有一个。
            ballImg.clearAnimation();
            removeView(ballImg);
        }

        PointF start = pointFs.get(0);
        float[] xs = new float[pointFs.size()];
        float[] ys = new float[pointFs.size()];
        for (int i = 0; i < pointFs.size(); i++) {
            PointF p = pointFs.get(i);
            xs[i] = p.x;
            ys[i] = p.y;
            String debugIn = " x: " + p.x + " y : " + p.y;
        }
        // Each array becomes evenly spaced keyframes, so the ball visits the waypoints in list
        // order, starting from the bottom edge.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(ballImg, "translationX", xs);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(ballImg, "translationY", ys);
        ObjectAnimator animatorRotation = ObjectAnimator.ofFloat(ballImg, "rotation", 0f, 720f);

        AnimatorSet animatorSet = new AnimatorSet();// 实例化一个AnimatorSet
        animatorSet.playTogether(animatorX, animatorY, animatorRotation);
        animatorSet.setDuration(duration);
        currentAnimator = animatorSet;
        // The ball is laid out at its chosen size, and setX/setY put it at the first waypoint
        // before the set starts.
        LayoutParams layoutParams = new LayoutParams(mDrawWidth, mDrawHeight);
        addView(ballImg, layoutParams);
        ballImg.setX(start.x);
        ballImg.setY(start.y);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A normal end clears running, notifies the callback and detaches the ball, which
                // leaves the layout empty until the next show().
                running = false;
                if (callback != null) {
                    callback.onFinish();
                }
                removeView(ballImg);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancel clears running and detaches the ball, but it makes no callback.
                running = false;
                removeView(ballImg);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }




    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch that reaches this layout, so taps on the animation
        // area are not delivered to the views beneath it.
        return true;
    }

    public Pinball(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



}
