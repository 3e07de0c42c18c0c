/*
 * Supplies the shortcut icon and label the plugin layer asks for when it creates a shortcut.
 * getIcon draws the app icon onto a blue or green themed background, inset on every side, and
 * stamps a badge of the same colour in the bottom-right corner. getName appends a plus sign to the
 * label.
 */
package com.pelvorix.vbox.main.home.apps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.util.BitUtils;
import com.pelvorix.vbox.main.vpn.DensityConverter;
import com.bellevo.ui.inf.LibAppPluginOps;

public class ShortcutIconListener implements LibAppPluginOps.OnCreateShortcutListener {
    private Context context;
    private int flags;
    private boolean blueTheme = false;
    public ShortcutIconListener(Context context, int flags, boolean blueTheme) {
        // Keeps the application context so the listener does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.flags = flags;
        this.blueTheme = blueTheme;
    }

    @Override
    public Bitmap getIcon(Bitmap iconBitmap) {
        boolean useBlueTheme = false;
        // Blue is used when the constructor flag is set or when BitUtils.hasFlag finds 32 in
        // flags; otherwise green.
        if (blueTheme || BitUtils.hasFlag(flags, 32)) {
            useBlueTheme = true;
        }
        Bitmap themeBkBitmap = BitmapFactory.decodeResource(context.getResources(), useBlueTheme ? R.drawable.img_desk_appbg_blue : R.drawable.img_desk_appbg_green);
        // The output takes the background's size, so the source icon is scaled to fit it whatever
        // its own size.
        Bitmap finalBitmap = Bitmap.createBitmap(themeBkBitmap.getWidth(), themeBkBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap cornerBitmap = BitmapFactory.decodeResource(context.getResources(), useBlueTheme ? R.drawable.img_desk_type_blue : R.drawable.img_desk_type_green);
        Canvas canvas = new Canvas(finalBitmap);
        Paint backPaint = new Paint();
        canvas.drawBitmap(themeBkBitmap, 0, 0, backPaint);
        // Half of 9dp in whole pixels: where 9dp is 27px, padding is 13, so the icon fills the
        // background less 13px on each side.
        int padding = DensityConverter.dpToPx(9.0F) / 2;
        Rect src = new Rect(0, 0, iconBitmap.getWidth(), iconBitmap.getHeight());
        Rect dest = new Rect(padding, padding, themeBkBitmap.getWidth() - padding, themeBkBitmap.getHeight() - padding);

        canvas.drawBitmap(iconBitmap, src, dest, backPaint);
        // Offsets place the badge's bottom-right corner on the background's bottom-right corner.
        canvas.drawBitmap(cornerBitmap, themeBkBitmap.getWidth() - cornerBitmap.getWidth(), themeBkBitmap.getHeight() - cornerBitmap.getHeight(), new Paint());
        return finalBitmap;
    }

    @Override
    public String getName(String origin) {
        // A label of "Camera" becomes "Camera+".
        return origin + "+";
    }
}
