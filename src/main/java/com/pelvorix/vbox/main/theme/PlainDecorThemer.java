/*
 * Walks the window's view tree once per theme pass and tints every image gray, whatever themeMode
 * is. Text views get a white hint color and then the shared text color. Only views present when
 * applyTheme runs are styled, and a null decor view leaves the screen unchanged.
 */
package com.pelvorix.vbox.main.theme;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.vbox.assistant.AppHook;
import com.pelvorix.vbox.assistant.DrawableTintHelper;
import com.pelvorix.vbox.helper.utils.ViewUtils;

import java.util.List;

public class PlainDecorThemer extends DarkModeThemeModule {


    public PlainDecorThemer(AppHook appHook, Activity hostActivity) {
        super(appHook, hostActivity);
    }

    private void applyDarkMode(Activity hostActivity) {
        View decorView = hostActivity.getWindow().getDecorView();
        if (decorView != null) {
            List<View> viewList = ViewUtils.getAllDescendants(decorView);
            for (View view : viewList) {
                if (view instanceof ImageView) {
                    DrawableTintHelper
                            .setImageTint((ImageView) view, ViewUtils.GRAY_TEXT);
                } else if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    textView.setHintTextColor(ViewUtils.WHITE);
                    applyTextColor(textView);
                }

            }
        }
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        applyDarkMode(hostActivity);
    }
}
