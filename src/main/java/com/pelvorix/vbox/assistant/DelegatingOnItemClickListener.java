/*
 * Wraps an existing item-click listener. Each click is logged with its position, passed to the
 * delegate when one is set, and then given to onDelegatedItemClick.
 */
package com.pelvorix.vbox.assistant;

import android.view.View;
import android.widget.AdapterView;

import com.pelvorix.vbox.helper.utils.EsLog;

public abstract class DelegatingOnItemClickListener implements AdapterView.OnItemClickListener {
    private AdapterView.OnItemClickListener delegate;

    public DelegatingOnItemClickListener(AdapterView.OnItemClickListener delegate) {
        this.delegate = delegate;
    }

    public AdapterView.OnItemClickListener getDelegate() {
        return delegate;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EsLog.e("WAEventReport", "list position:" + position);
        if (delegate != null) {
            delegate.onItemClick(parent, view, position, id);
        }

        // Runs after the delegate, so the subclass sees the click only after the wrapped listener
        // has handled it.
        onDelegatedItemClick(view, position);
    }

    /**
     * Gets only the view and position; the parent and row id are not passed on.
     */
    public abstract void onDelegatedItemClick(View view, int position);
}
