package com.whatsapp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for WhatsApp's chat background view, which takes its wallpaper through setDrawable.
 */
public class ConversationBackground extends ImageView {
    public ConversationBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setDrawable(Drawable wallpaper) {
        setImageDrawable(wallpaper);
    }
}
