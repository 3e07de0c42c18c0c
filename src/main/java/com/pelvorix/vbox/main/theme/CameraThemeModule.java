/*
 * Camera screen theme module that adds nothing of its own: applyTheme only delegates to
 * ActivityTheme.applyTheme, so the screen gets just the inherited styling.
 */
package com.pelvorix.vbox.main.theme;

import android.app.Activity;

import com.pelvorix.vbox.assistant.AppHook;

/**
 * 相机页面（WACameraActivity）主题模块，仅应用父类的主题逻辑。
 */
public class CameraThemeModule extends ActivityTheme {
    private String tag = "WACameraActivity";

    public CameraThemeModule(AppHook hook, Activity activity) {
        super(hook, activity);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
    }
}
