/*
 * Wraps an existing click listener so that each click runs the delegate first, when one is set,
 * and then the subclass's onDelegatedClick.
 */
package com.pelvorix.vbox.assistant;

import android.view.View;

public abstract class DelegatingOnClickListener implements View.OnClickListener {
    private View.OnClickListener delegate;

    public DelegatingOnClickListener(View.OnClickListener delegate) {
        this.delegate = delegate;
    }

    public View.OnClickListener getDelegate() {
        return delegate;
    }

    @Override
    public void onClick(View view) {
        // A null delegate skips only this step, and onDelegatedClick still runs.
        if (delegate != null) {
            delegate.onClick(view);
        }

        onDelegatedClick(view);
    }

    public abstract void onDelegatedClick(View view);
}
