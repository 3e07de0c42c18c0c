package com.whatsapp;

import android.os.Bundle;

import com.pelvorix.vbox.main.R;

/**
 * Stand-in for WhatsApp's settings screen: toolbar and rows of an icon and a name.
 */
public class Settings extends StandInActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wa_settings);
    }
}
