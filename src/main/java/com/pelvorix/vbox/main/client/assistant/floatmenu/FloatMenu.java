package com.pelvorix.vbox.main.client.assistant.floatmenu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;

/**
 * The guide of the magic sticker's float menu, in the user's language: where the sticker button
 * sits over a conversation and what a tap on it does.
 */
public class FloatMenu extends TextView {

    public FloatMenu(Context context) {
        super(context);
        setText(R.string.float_menu_guide);
        setTextSize(16);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.parseColor("#CC7B1FA2"));
        setGravity(Gravity.CENTER);
    }
}
