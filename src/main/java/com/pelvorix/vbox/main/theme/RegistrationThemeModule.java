/*
 * Styles the registration name field and the emoji button after the inherited dark-mode pass.
 * applyTheme runs DarkModeThemeModule.applyTheme first, so these settings are applied last.
 */
package com.pelvorix.vbox.main.theme;

import android.app.Activity;
import android.widget.EditText;

import com.pelvorix.vbox.assistant.AppHook;
import com.pelvorix.vbox.helper.utils.ViewUtils;

/**
 * 注册页主题模块。
 * <p>
 * 在 {@link DarkModeThemeModule} 的基础上对注册输入框和表情按钮进行着色，
 * 使注册流程的 UI 与整体深色主题保持一致。
 */
public class RegistrationThemeModule extends DarkModeThemeModule {

    public RegistrationThemeModule(AppHook hook, Activity activity) {
        super(hook, activity);
    }

    /**
     * 应用注册页深色主题：
     * <ul>
     *   <li>注册昵称输入框 —— 白色提示文字</li>
     *   <li>表情按钮 —— 灰色图标着色</li>
     * </ul>
     */
    private void applyDarkMode(Activity activity) {
        // The cast assumes the resolved view is an EditText. When it is absent, the field is
        // skipped, but the emoji button is still tinted a fixed gray whatever themeMode is.
        EditText name = (EditText) activity.findViewById(resolveId(activity, "registration_name"));
        if (name != null) {
            name.setHintTextColor(ViewUtils.WHITE);
            applyTextColor(name);
        }
        tintImageView(activity, "emoji_btn", ViewUtils.GRAY_TEXT);
    }

    /** 重写：先应用父类深色模式，再叠加注册页专属样式 */
    @Override
    public void applyTheme() {
        super.applyTheme();
        applyDarkMode(activity);
    }
}
