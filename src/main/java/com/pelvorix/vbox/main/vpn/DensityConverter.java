/*
 * Converts dp to pixels and back using the system display density. The static methods read it on
 * each call, and instances cache it when constructed. Adding 0.5 before the int cast rounds
 * positive values to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5 = 28px.
 */
package com.pelvorix.vbox.main.vpn;

import android.content.res.Resources;

public  class DensityConverter {

    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public float density;

    {
        density = Resources.getSystem().getDisplayMetrics().density;
    }

    public int toPx(float dp) {
        return (int) (dp * density + 0.5f);
    }

    public static float pxToDp(int px) {
        return px / Resources.getSystem().getDisplayMetrics().density;
    }

    public float toDp(int px) {
        return px / density;
    }
}
