package com.pelvorix.vbox.main.home;

import android.app.Activity;
import android.app.Dialog;

import com.pelvorix.vbox.main.R;

/**
 * The new user's welcome: what the app does, in one page.
 */
public class WelcomeDialog extends Dialog {

    public WelcomeDialog(Activity activity) {
        super(activity, R.style.TransparentDialog);
        setContentView(R.layout.fragment_guide_multi);
    }
}
