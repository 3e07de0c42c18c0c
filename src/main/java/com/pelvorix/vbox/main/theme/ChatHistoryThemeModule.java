/*
 * Keeps the rows of the chat history settings list tinted. After the inherited dark-mode pass,
 * applyTheme finds the first ListView under the content view, caches it in chatList and registers
 * this module as its layout-change listener. Each layout pass of that list then recolors every
 * row's images and text according to WhatsAppHook.themeMode, so rows added or recycled while
 * scrolling are themed too. onPause unregisters the listener, and the next applyTheme registers it
 * again on the cached list.
 */
package com.pelvorix.vbox.main.theme;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.vbox.assistant.AppHook;
import com.pelvorix.vbox.assistant.DrawableTintHelper;
import com.pelvorix.vbox.helper.utils.ViewUtils;

import java.util.List;

public class ChatHistoryThemeModule extends DarkModeThemeModule implements View.OnLayoutChangeListener {
    private String tag2 = "WASettingsChatHistory";
    /**
     * Cached on the first successful search; it stays null, and no listener is added, when the
     * content view holds no ListView.
     */
    private View chatList;

    public ChatHistoryThemeModule(AppHook hook, Activity activity) {
        super(hook, activity);
    }

    private void applyDarkMode(Activity activity) {

        if(chatList == null) {
            View content = activity.findViewById(android.R.id.content);
            if(content != null) {
                List<View> children = ViewUtils.getAllDescendants(content);

                for(View child : children) {
                    if(child instanceof ListView) {
                        chatList = child;
                        break;
                    }
                }
            }

        }

        if(chatList != null) {
            chatList.addOnLayoutChangeListener(this);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if(chatList != null) {
            chatList.removeOnLayoutChangeListener(this);
        }

    }

    @Override
    public void applyTheme() {

        super.applyTheme();
        applyDarkMode(activity);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only the list triggers recoloring, and the instanceof check also guards the cast below.
        if(v instanceof  ListView) {
            int color = ViewUtils.GRAY_TEXT;
            if (WhatsAppHook.themeMode.equals("gold")) {
                color = ViewUtils.GOLD;
            } else if (WhatsAppHook.themeMode.equals("color")) {
                color = Color.parseColor("#FFFFFF");
            }

            ListView listView = (ListView) v;
            int num = listView.getChildCount();

            for(int i = 0; i < num; i++) {
                View listItem = listView.getChildAt(i);
                List<View> children = ViewUtils.getAllDescendants(listItem);

                for (View child : children) {
                    if (child instanceof ImageView) {
                        DrawableTintHelper.setImageTint((ImageView) child, color);
                    } else if (child instanceof TextView) {

                        // Text color changes only in "night" (white) and "gold" (gold). In "color"
                        // or any other mode, text keeps its current color while images still get
                        // the chosen tint.
                        if (WhatsAppHook.themeMode.equals("night")) {
                            ((TextView) child).setTextColor(ViewUtils.WHITE);
                        } else if (WhatsAppHook.themeMode.equals("gold")) {
                            ((TextView) child).setTextColor(ViewUtils.GOLD);
                        }
                    }
                }
            }
        }
    }
}
