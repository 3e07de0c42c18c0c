/*
 * Builds a banner view that fills a frame layout with 25 small emoji images. Each image falls from
 * above the screen to below it while drifting sideways, looping without end. Its animations start
 * as the image is created and are cancelled and restarted by its attach state. Title, subtitle and
 * value are null, and matches() is false for every item.
 */
package com.pelvorix.vbox.main.home.models;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.util.AppUiUtils;
import com.pelvorix.vbox.main.widgets.banner.BannerItem;


public class EmojiBanner implements BannerItem {
    private int index;

    public EmojiBanner(int index) {
        this.index = index;
    }

    @Override
    public CharSequence getTitle() {
        return null;
    }

    @Override
    public CharSequence getSubtitle() {
        return null;
    }

    @Override
    public Object getValue() {
        return null;
    }


    @Override
    public boolean matches(BannerItem bannerItem) {
        return false;
    }

    @Override
    public View createView(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_layout_framanimation, parent, false);
        // Padding of 30 dp on the sides and 200 dp on top is set after inflation and replaces any
        // padding from the layout.
        v.setPadding(
                AppUiUtils.dpToPx(30),
                AppUiUtils.dpToPx(200),
                AppUiUtils.dpToPx(30),
                0
        );
        addEmojis((ViewGroup) v, parent.getContext());

        return v;
    }


    private void addEmojis(final ViewGroup rootLayout, final Context context) {
        for (int i = 0; i < 25; i++) {

            final ImageView emoji = new ImageView(context);
            // Each image is 70 by 70 pixels, not dp.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(70, 70);
            emoji.setLayoutParams(params);
            emoji.setBackgroundColor(Color.TRANSPARENT);
            emoji.getBackground().setAlpha(245);
            emoji.setImageResource(R.drawable.emojoy_small);
            // start above the screen, fall down past its bottom edge
            int startY = -(int) (Math.random() * 2.5 * AppUiUtils.getScreenWidth() + emoji.getHeight());
            int endY = AppUiUtils.getScreenHeight() + emoji.getHeight();
            final ObjectAnimator animator = ObjectAnimator.ofFloat(emoji, "y", startY, endY);
            animator.setInterpolator(new LinearInterpolator());
            // Duration in ms is the travel distance in pixels plus 2000, so longer falls last
            // longer. For example, on a 1920-pixel-tall screen with startY = -1000, the fall takes
            // 1920 + 1000 + 2000 = 4920 ms.
            long duration = endY - startY + 2000;
            animator.setDuration(duration);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ObjectAnimator.RESTART);
            animator.start();

            // The sideways motion runs between two random x positions within the screen width. It
            // uses the fall's duration, so both loops stay in step.
            final ObjectAnimator viewAnimator = ObjectAnimator.ofFloat(emoji, "x", (int) (Math.random() * AppUiUtils.getScreenWidth()), (int) (Math.random() * AppUiUtils.getScreenWidth()));
            viewAnimator.setInterpolator(new LinearInterpolator());
            viewAnimator.setDuration(duration);
            viewAnimator.setRepeatCount(ValueAnimator.INFINITE);
            viewAnimator.setRepeatMode(ObjectAnimator.RESTART);
            viewAnimator.start();

            // The first attach finds both animators already started and leaves them running.
            // Detaching cancels them, isStarted() is then false, and the next attach starts them
            // again.
            emoji.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    if (!animator.isStarted()) animator.start();
                    if (!viewAnimator.isStarted()) viewAnimator.start();
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    animator.cancel();
                    viewAnimator.cancel();
                }
            });

            rootLayout.addView(emoji);

        }
    }
}
