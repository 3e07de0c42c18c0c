/*
 * A view that takes its presenter P and reports its Activity.
 */
package com.pelvorix.vbox.main.base;

import android.app.Activity;

public interface BaseView<P> {

    void setPresenter(P presenter);

    void attach(P presenter);

    Activity getActivity();
}
