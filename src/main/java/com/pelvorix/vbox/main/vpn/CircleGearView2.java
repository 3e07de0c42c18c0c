package com.pelvorix.vbox.main.vpn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The round backdrop of the connect button on the VPN settings header.
 */
public class CircleGearView2 extends View {

    public CircleGearView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
