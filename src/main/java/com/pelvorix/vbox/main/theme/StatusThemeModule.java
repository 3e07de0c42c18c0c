/*
 * Keeps the status row text colored. After the inherited dark-mode pass, applyTheme finds the
 * first ListView under the window's decor view, caches it in decorList and registers this module
 * as its layout-change listener. Each layout of that list then looks up the "status_row" view in
 * every attached row and passes it to applyTextColor, so rows created while scrolling are colored
 * too. onStop unregisters the listener.
 */
package com.pelvorix.vbox.main.theme;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.vbox.assistant.AppHook;
import com.pelvorix.vbox.helper.utils.ViewUtils;

import java.util.List;

/**
 * 状态页主题模块。
 * <p>
 * 监听 {@link android.widget.ListView} 的布局变化事件，每次布局更新时重新为所有状态行
 * 应用文字颜色。
 */
public class StatusThemeModule extends DarkModeThemeModule implements View.OnLayoutChangeListener {
    private ViewGroup decorList;

    public StatusThemeModule(AppHook hook, Activity activity) {
        super(hook, activity);
    }

    /**
     * 在 Decor View 中查找状态列表（ListView）并返回。
     *
     * @param activity 当前 Activity 实例
     * @return 找到的 ListView，若未找到则返回 null
     */
    private View applyDarkMode(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (decor != null) {
            List<View> children = ViewUtils.getAllDescendants(decor);
            for (View child : children) {
                if (child instanceof ListView) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * 将 {@link View.OnLayoutChangeListener} 挂载到状态列表上，每次布局变化时触发着色。
     *
     * @param activity 当前 Activity 实例
     */
    private void attachListener(Activity activity) {
        if (decorList == null) {
            decorList = (ViewGroup) applyDarkMode(activity);
        }
        if (decorList != null) {
            decorList.addOnLayoutChangeListener(this);
        }
    }

    /** 重写：应用父类深色模式后，挂载布局变化监听器以持续着色 */
    @Override
    public void applyTheme() {
        super.applyTheme();
        attachListener(activity);
    }

    /** 状态列表布局变化时，重新对所有状态行应用文字颜色 */
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Ignores which view fired and works on the cached decorList, which is non-null here
        // because the listener is added only after the list is found.
        applyStatusRows(decorList);
    }

    /**
     * 遍历列表中的每一行，找到 "status_row" TextView 并应用文字颜色。
     *
     * @param viewList 状态列表容器
     */
    private void applyStatusRows(ViewGroup viewList) {
        int statusId = resolveId(activity, "status_row");
        // The child count is re-read on each iteration. The cast assumes the "status_row" view is
        // a TextView, and rows without one are skipped.
        for (int i = 0; i < viewList.getChildCount(); i++) {
            View child = viewList.getChildAt(i);
            TextView status = (TextView) child.findViewById(statusId);
            if (status != null) {
                applyTextColor(status);
            }
        }
    }


    /** 页面停止时移除布局变化监听器 */
    @Override
    public void onStop() {
        super.onStop();
        if (decorList != null) {
            decorList.removeOnLayoutChangeListener(this);
        }
    }

}
