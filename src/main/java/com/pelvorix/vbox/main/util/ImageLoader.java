/*
 * Two display paths load a drawable resource into an ImageView through Glide. The one with a loop
 * count attaches a listener that sets the count on the decoded GIF before Glide shows it, and load
 * is the same call under another name.
 */
package com.pelvorix.vbox.main.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Shows images through Glide. An animated GIF given a loop count plays that many times.
 */
public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void display(Context context, int resId, ImageView view) {
        Glide.with(context).load(resId).into(view);
    }

    public void display(Context context, int resId, int loopCount, ImageView view) {
        Glide.with(context).load(resId).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Returning false lets Glide handle the failure as it would without a listener.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                // Static images pass through untouched. Returning false lets Glide put the
                // drawable into the view itself, after the loop count has been set.
                if (resource instanceof GifDrawable) {
                    ((GifDrawable) resource).setLoopCount(loopCount);
                }
                return false;
            }
        }).into(view);
    }

    public void load(Context context, int resId, int loopCount, ImageView view) {
        display(context, resId, loopCount, view);
    }
}
