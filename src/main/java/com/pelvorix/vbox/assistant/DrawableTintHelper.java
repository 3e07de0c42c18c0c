/*
 * Tints drawables through DrawableCompat and puts the result back on an ImageView's image or a
 * View's background. Each tintDrawable overload wraps the drawable, sets either one color or a
 * ColorStateList on the wrapper, and returns the wrapper. The setters pass the drawable through
 * tintDrawable and set the returned wrapper on the view.
 */
package com.pelvorix.vbox.assistant;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.core.graphics.drawable.DrawableCompat;

import com.pelvorix.vbox.helper.utils.EsLog;

public class DrawableTintHelper {
    public static Drawable tintDrawable(Drawable drawable, @ColorInt int colorTint) {
        // The wrapper returned by DrawableCompat.wrap may differ from the argument, so callers
        // must use the returned drawable.
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrappedDrawable, colorTint);
        return wrappedDrawable;
    }

    public static Drawable tintDrawable(Drawable drawable, ColorStateList colorTints) {
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colorTints);
        return wrappedDrawable;
    }

    public static void setImageTint(ImageView imageView, String tintColor) {
        if (imageView == null) {
            EsLog.d("SkxDrawableHelper", "image view is null");
            return;
        }
        // The null check runs before parsing, so a null view only logs. For a non-null view, an
        // unparseable string makes Color.parseColor throw IllegalArgumentException, while
        // "#FF0000" gives opaque red.
        setImageTint(imageView, Color.parseColor(tintColor));
    }

    public static void setImageTint(ImageView imageView, @ColorInt int colorTint) {
        if (imageView == null) {
            EsLog.d("SkxDrawableHelper", "image view is null");
            return;
        }
        Drawable drawable = imageView.getDrawable();
        // A view without an image drawable is left unchanged and nothing is logged.
        if (drawable != null) {
            drawable = tintDrawable(drawable, colorTint);
            imageView.setImageDrawable(drawable);
        }

    }

    public static void setBackgroundTint(View view, @ColorInt int colorTint) {
        if (view == null) {
            EsLog.d("SkxDrawableHelper", "image view is null");
            return;
        }
        Drawable drawable = view.getBackground();
        // A view without a background is left unchanged. The wrapped drawable replaces the
        // original background through setBackground.
        if (drawable != null) {
            drawable = tintDrawable(drawable, colorTint);
            view.setBackground(drawable);
        }

    }

}
