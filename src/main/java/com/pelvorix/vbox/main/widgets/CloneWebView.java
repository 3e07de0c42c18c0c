/*
 * A WebView that hands every scroll-position change to one optional listener, after the base
 * WebView has processed it. The listener is set through a setter and can be replaced, or cleared
 * with null, at any time.
 */
package com.pelvorix.vbox.main.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CloneWebView extends WebView {


    public interface ScrollChangedListener {
        void onScrollChanged2(int l, int t, int oldl, int oldt);
    }

    private ScrollChangedListener scrollChangedListener;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener set, scroll changes are handled only by the base WebView.
        if (null != scrollChangedListener) {
            scrollChangedListener.onScrollChanged2(l, t, oldl, oldt);
        }

    }

    public void setScrollChangedListener(ScrollChangedListener scrollChangedListener) {
        this.scrollChangedListener = scrollChangedListener;
    }
    public CloneWebView(Context context) {
        super(context);
    }


    public CloneWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CloneWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
