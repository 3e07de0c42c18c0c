package com.pelvorix.vbox.main.supershow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.vbox.assistant.DelegatingOnScrollListener;
import com.pelvorix.vbox.helper.utils.FieldAccessor;
import com.pelvorix.vbox.helper.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The magic sticker inside a clone's conversation screen: a sent text comes back as a sticker that
 * drops down over the screen with a short tone; the float menu is a sticker button over the
 * conversation that shows the last sticker again.
 */
public class GifConversionHelper {
    private static final int MAX_CAPTION = 20;
    private static final int STICKER_COLOR = Color.parseColor("#CC7B1FA2");

    private final Context context;
    private final List<View> floatViews = new ArrayList<>();
    private View floatMenu;
    private ToneGenerator tone;
    private String lastText = "";

    public GifConversionHelper(Context context) {
        this.context = context;
    }

    /**
     * The sticker's words for a text: its first MAX_CAPTION characters, trimmed.
     */
    public String caption(String text) {
        String words = text.trim();
        return words.length() > MAX_CAPTION ? words.substring(0, MAX_CAPTION).trim() : words;
    }

    /**
     * Shows the text as a sticker at the top of root, in place of any shown before; a tap closes it.
     */
    public void showDropDown(ViewGroup root, String text) {
        clearFloatViews();
        lastText = text;
        TextView sticker = new TextView(context);
        sticker.setText(caption(text));
        sticker.setTextSize(28);
        sticker.setTypeface(Typeface.DEFAULT_BOLD);
        sticker.setTextColor(Color.WHITE);
        sticker.setBackgroundColor(STICKER_COLOR);
        sticker.setGravity(Gravity.CENTER);
        sticker.setOnClickListener(v -> clearFloatViews());
        // A column's top is its first child; in a frame the last child is drawn on top.
        root.addView(sticker, root instanceof LinearLayout ? 0 : -1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        floatViews.add(sticker);
        if (tone == null) {
            tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
        }
        tone.startTone(ToneGenerator.TONE_PROP_ACK, 200);
    }

    public void clearFloatViews() {
        for (View view : floatViews) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
        floatViews.clear();
    }

    public void stopSound() {
        if (tone != null) {
            tone.stopTone();
        }
    }

    /**
     * Scrolling the conversation's message list closes the sticker; the list's own scroll listener
     * keeps working.
     */
    public void attachToList() {
        for (View view : ViewUtils.getAllDescendants(((Activity) context).getWindow().getDecorView())) {
            if (view instanceof ListView) {
                AbsListView.OnScrollListener own = (AbsListView.OnScrollListener) FieldAccessor.on(view).get("mOnScrollListener");
                if (!(own instanceof DelegatingOnScrollListener)) {
                    ((ListView) view).setOnScrollListener(new DelegatingOnScrollListener(own) {
                        @Override
                        public void onDelegatedScroll(AbsListView list, int scroll) {
                            clearFloatViews();
                        }
                    });
                }
                return;
            }
        }
    }

    /**
     * Puts the sticker button at the bottom end of the screen, once; a tap shows the last sticker
     * again. expanded shows it at once.
     */
    public void showFloatMenu(Activity activity, boolean expanded) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        if (floatMenu == null) {
            TextView button = new TextView(activity);
            button.setText("\u2605");
            button.setTextSize(24);
            button.setTextColor(Color.WHITE);
            button.setBackgroundColor(STICKER_COLOR);
            button.setGravity(Gravity.CENTER);
            button.setOnClickListener(v -> showDropDown(content, lastText));
            content.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
            floatMenu = button;
        }
        if (expanded) {
            showDropDown(content, lastText);
        }
    }

    public void dismissFloatMenu() {
        if (floatMenu != null && floatMenu.getParent() instanceof ViewGroup) {
            ((ViewGroup) floatMenu.getParent()).removeView(floatMenu);
        }
        floatMenu = null;
        if (tone != null) {
            tone.release();
            tone = null;
        }
    }
}
