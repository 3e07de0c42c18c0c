package com.pelvorix.vbox.main.abs.ui;

import androidx.fragment.app.Fragment;

/**
 * Fragment that holds its presenter. attach and setPresenter both hand it over.
 */
public class BaseFragment<P> extends Fragment {

    protected P presenter;

    public P getPresenter() {
        return presenter;
    }

    public void setPresenter(P presenter) {
        this.presenter = presenter;
    }

    public void attach(P presenter) {
        setPresenter(presenter);
    }
}
