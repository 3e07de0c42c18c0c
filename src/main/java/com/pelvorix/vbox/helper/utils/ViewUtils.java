package com.pelvorix.vbox.helper.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Colours of the WhatsApp themes and view helpers for them. sBackgroundColor and sCardColor are
 * the colour theme's pair, BLUE until a launch picks another.
 */
public class ViewUtils {
    public static final int WHITE = Color.parseColor("#FFFFFF");
    public static final int GOLD = Color.parseColor("#E5A911");
    public static final int GRAY_TEXT = Color.parseColor("#8D96A3");
    public static final int DARK_BACKGROUND = Color.parseColor("#161E2B");
    public static final int CARD_BACKGROUND = Color.parseColor("#263A56");
    public static final int TEAL = Color.parseColor("#285C56");
    private static final int BLACK_GOLD = Color.parseColor("#3A2C0A");

    public static int sBackgroundColor = Color.parseColor("#0049B0");
    public static int sCardColor = Color.parseColor("#1573D1");

    /**
     * Every view under root, depth first, root itself left out.
     */
    public static List<View> getAllDescendants(View root) {
        List<View> views = new ArrayList<>();
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                views.add(group.getChildAt(i));
                views.addAll(getAllDescendants(group.getChildAt(i)));
            }
        }
        return views;
    }

    /**
     * A WhatsApp view id by its name; 0 when there is none.
     */
    public static int getWhatsAppIdResId(Resources resources, String name) {
        return resources.getIdentifier(name, "id", "com.whatsapp");
    }

    /**
     * The view's click listener, or null when it has none.
     */
    public static View.OnClickListener getClickListener(View view) {
        try {
            Object info = FieldAccessor.on(view).get("mListenerInfo");
            return info == null ? null : (View.OnClickListener) FieldAccessor.on(info).get("mOnClickListener");
        } catch (IllegalStateException e) {
            return null;
        }
    }

    /**
     * The gold theme's background: black into dark gold, top to bottom.
     */
    public static Drawable createDefaultGradient() {
        return createGradientDrawable(Color.BLACK, BLACK_GOLD);
    }

    public static Drawable createGradientDrawable(int topColor, int bottomColor) {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{topColor, bottomColor});
    }

    public static Bitmap createDefaultBitmap() {
        return drawToBitmap(createDefaultGradient(), 1000, 1000);
    }

    public static Bitmap drawToBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
