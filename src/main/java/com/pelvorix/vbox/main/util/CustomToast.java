package com.pelvorix.vbox.main.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A short toast in the middle of the screen whose view is the given layout, a TextView that shows
 * the text.
 */
public class CustomToast extends Toast {

    public CustomToast(Context context, int layoutRes, String text) {
        super(context);
        TextView view = (TextView) LayoutInflater.from(context).inflate(layoutRes, null);
        view.setText(text);
        setView(view);
        setGravity(Gravity.CENTER, 0, 0);
        setDuration(Toast.LENGTH_SHORT);
    }
}
