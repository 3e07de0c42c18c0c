/*
 * Callback for views being added, clicked, removed, moved against a target at a position, or
 * swapped with a target.
 */
package com.pelvorix.vbox.main.home.control;

import android.view.View;

public interface ViewEventListener {

    void onViewAdded(View view);

    void onViewClicked(View view);

    void onViewMoved(View child, View target, int position);

    void onViewRemoved(View view);

    void onViewSwapped(View child, View target);
}
