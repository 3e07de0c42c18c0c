/*
 * Loops an ImageView through drawable ids on a main-looper Handler: start shows the first frame at
 * once, then run reposts itself every frameInterval ms until stop drops the pending post.
 */
package com.pelvorix.vbox.main.supershow.anim.frame;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Plays drawable frames in an ImageView, looping, one frame per interval.
 */
public class FrameAnimator implements Runnable {

    private final ImageView imageView;
    private final int[] frames;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int frameInterval = 100;
    private int current;

    public FrameAnimator(Context context, ImageView imageView, int[] frames) {
        this.imageView = imageView;
        this.frames = frames;
    }

    public void setFrameInterval(int frameInterval) {
        this.frameInterval = frameInterval;
    }

    public void start() {
        // Drops any chain already posted, so a second start never runs two loops at once.
        stop();
        current = 0;
        run();
    }

    public void stop() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        imageView.setImageResource(frames[current]);
        // Wraps around: with 3 frames the index runs 0, 1, 2, 0.
        current = (current + 1) % frames.length;
        handler.postDelayed(this, frameInterval);
    }
}
