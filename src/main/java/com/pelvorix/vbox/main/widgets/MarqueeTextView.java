/*
 * Keeps a TextView's marquee scrolling by reporting it as focused whenever scrolling has not been
 * stopped; stopScroll and start toggle this, and detaching from the window stops it.
 */
package com.pelvorix.vbox.main.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MarqueeTextView extends AppCompatTextView {

    /**
     * False by default, so the text scrolls from creation.
     */
    private boolean isStop = false;

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isFocused() {
        if (isStop) {
            return super.isFocused(); // 调用原父类方法
        }
        return true; // 表示textview当前行一直获得焦点，这样才能滚动
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops claiming focus before the view leaves the window.
        stopScroll();
        super.onDetachedFromWindow();
    }

    public void start() {
        isStop = false;
    }

    public void stopScroll() {
        isStop = true;
    }
}
