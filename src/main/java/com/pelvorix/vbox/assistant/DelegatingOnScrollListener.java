/*
 * Wraps an existing scroll listener. onScroll goes only to the delegate, while each scroll-state
 * change reaches onDelegatedScroll first and the delegate second.
 */
package com.pelvorix.vbox.assistant;

import android.widget.AbsListView;

public abstract class DelegatingOnScrollListener implements AbsListView.OnScrollListener {
    private AbsListView.OnScrollListener delegate;

    public DelegatingOnScrollListener(AbsListView.OnScrollListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (delegate != null) {
            delegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The subclass hook runs before the delegate, the reverse of the click wrappers. It is the
        // only callback the subclass gets; scroll positions never reach it.
        onDelegatedScroll(view, scrollState);

        if (delegate != null) {
            delegate.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * scroll carries the scrollState value from onScrollStateChanged unchanged.
     */
    public abstract void onDelegatedScroll(AbsListView view, int scroll);
}
