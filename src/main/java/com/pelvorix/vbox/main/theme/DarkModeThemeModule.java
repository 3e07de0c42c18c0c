/*
 * Base dark-mode pass that several modules here extend. It colors the status bar, walks every view
 * under the window's decor view to recolor text and clear backgrounds, paints the first child of
 * the content view according to WhatsAppHook.themeMode, and hooks the search holder so the search
 * bar is restyled on each layout. applyTheme runs this pass before ActivityTheme.applyTheme.
 * Subclasses that call super.applyTheme first then layer their own tints on top.
 */
package com.pelvorix.vbox.main.theme;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.vbox.assistant.AppHook;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.ViewUtils;

import java.util.List;

public class DarkModeThemeModule extends ActivityTheme {
    private String tag = "WACommendFixDarkModule";
    private boolean darkModeApplied = false;
    public DarkModeThemeModule(AppHook hook, Activity activity) {
        super(hook, activity);
    }


    private void applyDarkMode(Activity activity) {
        Resources resources = activity.getResources();

        if (Build.VERSION.SDK_INT >= 21) {
            applyStatusBarColor();
        }

        if (activity.getWindow().getDecorView() != null) {
            List<View> allViews = ViewUtils.getAllDescendants(activity.getWindow().getDecorView());
            for (View view : allViews) {
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    applyTextColor(textView);
                } else if (!(view instanceof ImageView) && !(view instanceof TextureView)) {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }

        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);

        // Only the first child of the content view is painted. "night" gives a solid dark color,
        // "gold" the default gradient, and "color" a gradient from sBackgroundColor to sCardColor.
        // Any other mode, such as "day", leaves it unchanged.
        if(content != null && content.getChildAt(0) != null){
            if(WhatsAppHook.themeMode.equals("night")) {
                content.getChildAt(0).setBackgroundColor(ViewUtils.DARK_BACKGROUND);
            }else if(WhatsAppHook.themeMode.equals("gold")) {
                content.getChildAt(0).setBackground(ViewUtils.createDefaultGradient());
            }else if(WhatsAppHook.themeMode.equals("color")) {
                content.getChildAt(0).setBackground(ViewUtils.createGradientDrawable(ViewUtils.sBackgroundColor, ViewUtils.sCardColor));
            }
        }

        int holderId = ViewUtils.getWhatsAppIdResId(resources, "search_holder");
        final ViewGroup searchHolder = (ViewGroup) activity.findViewById(holderId);
	      EsLog.d(tag, "searchHolder is == " + searchHolder);
        if (searchHolder != null) {
            // 搜索栏每次布局变化时重新着色
            addLayoutListener(searchHolder, new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    applyStatusBarColor();
                    applyToolbarBackground(searchHolder);

                    int textId = ViewUtils.getWhatsAppIdResId(resources, "search_src_text");
                    View textView = searchHolder.findViewById(textId);
                    if (textView instanceof EditText) {
                        EditText editText = (EditText) textView;
                        editText.setTextColor(Color.parseColor("#FFFFFF"));
                        editText.setHintTextColor(Color.parseColor("#A9A9A9"));

                        if (Build.VERSION.SDK_INT >= 21) {
                            activity.getWindow().setStatusBarColor(ViewUtils.DARK_BACKGROUND);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void applyTheme() {
        // The order is the reverse of the subclasses: here the dark-mode pass runs before
        // ActivityTheme.applyTheme.
        applyDarkMode(activity);

       super.applyTheme();
    }
}
