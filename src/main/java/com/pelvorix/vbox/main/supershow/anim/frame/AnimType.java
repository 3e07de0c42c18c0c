package com.pelvorix.vbox.main.supershow.anim.frame;

import com.pelvorix.vbox.main.R;

/**
 * The frames of each frame animation, in play order.
 */
public class AnimType {
    public static final int[] BANNER = {R.drawable.emojoy_small, R.drawable.sticker_icon};
    /** The WhatsApp recommend banner of the launch screen. */
    public static final int[] bitmapIds = {R.drawable.icon_whatsapp_dark, R.drawable.icon_whatsapp_gold,
            R.drawable.icon_whatsapp_color_module};
}
