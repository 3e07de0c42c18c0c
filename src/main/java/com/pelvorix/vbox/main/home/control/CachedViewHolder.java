/*
 * Process-wide holder for one View that can be reused under different parents: setCachedView
 * stores it, getCachedView returns it in place, and detachCachedView first removes it from its
 * current parent ViewGroup, because Android refuses to add a view that still has a parent.
 */
package com.pelvorix.vbox.main.home.control;

import android.view.View;
import android.view.ViewGroup;

public class CachedViewHolder {

    private static CachedViewHolder instance;
    private View cachedView;

    private CachedViewHolder() {
    }

    public static synchronized CachedViewHolder getInstance() {
        if (instance == null) {
            instance = new CachedViewHolder();
        }
        return instance;
    }

    public View getCachedView() {
        return cachedView;
    }

    // Removes the cached view from its current parent so it can be attached elsewhere
    public View detachCachedView() {
        if (this.cachedView == null) {
            return null;
        }
        if (this.cachedView.getParent() != null) {
            ((ViewGroup) this.cachedView.getParent()).removeView(this.cachedView);
        }
        return this.cachedView;
    }

    public void setCachedView(View view) {
        this.cachedView = view;
    }
}
