/*
 * Shows drawable resources in turn on the main thread. start resets the counter and shows the
 * first frame, and run then reposts itself until every frame of every pass has shown. Each frame
 * stays for duration divided by the frame count, and destroy cancels the pending post.
 */
package com.pelvorix.vbox.main.client.assistant.framesurfaceview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays drawable frames: one pass through them takes the duration, and passes repeat the given
 * number of times.
 */
public class FrameSurfaceView extends AppCompatImageView implements Runnable {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<Integer> bitmapIds = new ArrayList<>();
    private int duration = 1000;
    private int repeatTimes = 1;
    private int frame;

    public FrameSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmapIds(List<Integer> bitmapIds) {
        this.bitmapIds = bitmapIds;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setRepeatTimes(int repeatTimes) {
        this.repeatTimes = repeatTimes;
    }

    public void start() {
        // Cancelling first keeps a second start from leaving two chains of posts running at once.
        destroy();
        frame = 0;
        if (!bitmapIds.isEmpty()) {
            run();
        }
    }

    @Override
    public void run() {
        setImageResource(bitmapIds.get(frame % bitmapIds.size()));
        frame++;
        // With 4 frames and 2 repeats, frames 0 to 7 show, and the index wraps through the modulo.
        // Each waits 1000 / 4 = 250 ms. A repeat count of 0 or less stops after the first frame.
        if (frame < bitmapIds.size() * repeatTimes) {
            handler.postDelayed(this, duration / bitmapIds.size());
        }
    }

    public void destroy() {
        handler.removeCallbacks(this);
    }
}
