package com.pelvorix.vbox.main.theme;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.vbox.assistant.AppHook;
import com.pelvorix.vbox.helper.utils.ViewUtils;

import java.util.List;

/**
 * Styles text under "main_layout" one second after applyTheme, once the layout has been populated.
 */
public class DelayedMainLayoutTheme extends DarkModeThemeModule {

    private Runnable themeRunnable = new Runnable() {
        @Override
        public void run() {
            applyDarkMode(DelayedMainLayoutTheme.this.activity);
        }
    };

    /**
     * Handler() binds to the Looper of the constructing thread, so the runnable runs on that
     * thread.
     */
    private Handler handler = new Handler();

    public DelayedMainLayoutTheme(AppHook hook, Activity activity) {
        super(hook, activity);
    }

    private void applyDarkMode(Activity activity) {

        int layoutId = resolveId(activity, "main_layout");

        View main = activity.findViewById(layoutId);

        if (main != null) {

            List<View> views = ViewUtils.getAllDescendants(main);
            for (View view : views) {
                if (view instanceof TextView) {
                    applyTextColor((TextView) view);
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops any pending run so a stopped activity is not restyled. All pending posts of this
        // runnable are removed, even after several applyTheme calls.
        this.handler.removeCallbacks(this.themeRunnable);
    }

    /**
     * 1000 ms delay; if "main_layout" still isn't present then, nothing is styled.
     */
    @Override
    public void applyTheme() {
        super.applyTheme();
        // the main layout is styled once it has been populated
        this.handler.postDelayed(this.themeRunnable, 1000);
    }
}
