/*
 * Themes a chat screen and adds extra behavior to its input row. applyTheme recolors the status
 * bar, toolbar, input bar, text field and chat background according to themeMode, and keeps the
 * action-mode bar themed on every layout. It then binds either the auto-share send hook, when
 * textFour is non-empty, or the sticker input hook, when textSix is "sticker". It also creates the
 * GifConversionHelper on first need, which onStart resets, and shows its float menu and a
 * FloatMenuConfig when flagFour and flagThree are set. Mode and flags are static fields shared
 * with the hook class.
 */
package com.pelvorix.vbox.main.theme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelvorix.vbox.assistant.AppHook;
import com.pelvorix.vbox.assistant.DrawableTintHelper;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.FieldAccessor;
import com.pelvorix.vbox.helper.utils.ViewUtils;
import com.pelvorix.vbox.main.supershow.FloatMenuConfig;
import com.pelvorix.vbox.main.supershow.GifConversionHelper;

public class ConversationThemer extends ActivityTheme {
    private static final int ICON_SIZE = 25;
    private static final int MAX_WAIT_MS = 2000;

    private static String logTag = "WAConversion";

    private ViewGroup conversationGroup = null;
    /**
     * Created in onCreate, or in applyTheme if still absent, and reused on later theme passes.
     */
    private GifConversionHelper stickerController;

    /**
     * Tint for the emoji, attach and camera buttons. In color mode it is replaced with white
     * before the layout listeners are added. Those listeners read the field when they fire, so
     * they use whichever value it holds at that moment.
     */
    private int iconTint = Color.parseColor("#848D91");

    private FloatMenuConfig shareController;

    private boolean enabled = true;

    /**
     * Last text seen in the entry field, updated after every edit. It starts empty, so a send tap
     * before any typing shows no dropdown.
     */
    private String typedText = "";

    public ConversationThemer(AppHook appHook, Activity hostActivity) {
        super(appHook, hostActivity);
    }

    /**
     * Used when textSix is "sticker". It mirrors the entry field into typedText, and when a touch
     * on the send button is released with non-empty text, it shows the sticker dropdown anchored
     * at action_bar_root. Either view may be missing, and each half is then skipped on its own.
     */
    private void bindStickerInput() {
        int resourceId = resolveId(hostActivity, "entry");
        EditText editText1 = (EditText) hostActivity.findViewById(resourceId);
        if (editText1 != null) {
            EsLog.e(logTag, "fixEditText: editText1 is == " + editText1);
            editText1.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String text = editable.toString();
                    typedText = text;
                }
            });
        }
        int sendId = resolveId(hostActivity, "send");
        View viewById = hostActivity.findViewById(sendId);
        if (viewById != null) {
            viewById.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (!TextUtils.isEmpty(typedText)) {
                            ViewGroup actionBarRoot = (ViewGroup) hostActivity.
                                    findViewById(resolveId(hostActivity, "action_bar_root"));
                            if (actionBarRoot != null) {
                                stickerController.showDropDown(actionBarRoot, typedText);
                            }
                        }
                    }
                    // Returning false leaves the touch unconsumed, so the send button's own
                    // handling still runs after the dropdown is shown.
                    return false;
                }
            });
        }
    }

    /**
     * Used when textFour is non-empty. When firstText is "share" and flagTwo is set, it fills the
     * entry with textFour and defaults textThree to "BLUE" if that is empty. On a send-button
     * release it broadcasts ACTION_ASSISTANT_AUTO_SHARE_SUCESS only if the field still contains
     * textFour. For example, with textFour "hi", the entry "hi there" sends the broadcast, while
     * text edited to drop "hi" does not.
     */
    private void setupAutoShare() {
        int viewId = resolveId(hostActivity, "entry");
        int button = resolveId(hostActivity, "send");
        View entryView = hostActivity.findViewById(viewId);
        View sendButton = hostActivity.findViewById(button);
        if (entryView != null) {
            if (entryView instanceof EditText && WhatsAppHook.firstText.equals("share") && WhatsAppHook.flagTwo) {
                if (TextUtils.isEmpty(WhatsAppHook.textThree))
                    WhatsAppHook.textThree = "BLUE";
                ((EditText) entryView).setText(WhatsAppHook.textFour);
            }
        }
        if (sendButton != null) {
            sendButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (entryView instanceof EditText) {
                            String fs = ((EditText) entryView).getText().toString();
                            if (fs.contains(WhatsAppHook.textFour)) {
                                Intent intent = new Intent();
                                intent.setAction("ACTION_ASSISTANT_AUTO_SHARE_SUCESS");
                                hostActivity.sendBroadcast(intent);
                                EsLog.e(logTag, " send click and content is right sendbrocast");
                            }
                        }
                    }
                    // False keeps the send button's normal click working; the broadcast only
                    // observes the tap.
                    return false;
                }
            });
        }
    }

    /**
     * The action-mode bar is not found in a single lookup. Instead it is searched for on every
     * global layout of the decor view. In day mode it gets a fixed background color; in any other
     * mode it gets the status bar color on API 21 or later and the toolbar background.
     */
    private void applyActionBarTheme() {
        addGlobalLayoutListener(hostActivity.getWindow().getDecorView(),
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        EsLog.d(logTag, "onGlobalLayout");
                        int actionModeBarId = resolveId(hostActivity, "action_mode_bar");
                        ViewGroup actionModeBar = (ViewGroup)
                                hostActivity.findViewById(actionModeBarId);
                        // On most layout passes no action-mode bar exists, so this early return
                        // keeps those passes cheap.
                        if (actionModeBar == null) {
                            return;
                        }

                        if (WhatsAppHook.themeMode.equals("day")) {
                            actionModeBar.setBackgroundColor(Color.parseColor("#285C56"));
                        } else {
                            if (Build.VERSION.SDK_INT >= 21) {
                                applyStatusBarColor();
                            }
                            applyToolbarBackground(actionModeBar);
                        }
                    }
                });
    }

    /**
     * Colors the fixed parts of the chat. The status bar and toolbar are always themed. The input
     * bar gets the card color in color mode, keeps the host's own background in day mode, and
     * turns dark otherwise. The entry text is black in day mode and white otherwise. Unless a
     * custom wallpaper has been recorded, the chat background is replaced per mode. Finally, the
     * three input icons are hooked so they are re-tinted on every layout change.
     */
    private void applyConversationTheme(Activity activity) {
        //设置状态栏颜色
        if (Build.VERSION.SDK_INT >= 21) {
            applyStatusBarColor();
        }
        Resources resources = activity.getResources();
        ViewGroup toolbar = (ViewGroup) activity.findViewById(ViewUtils.
                getWhatsAppIdResId(resources, "toolbar"));
        if (toolbar != null) {
            applyToolbarBackground(toolbar);
        }
        int conversionBgId = ViewUtils.
                getWhatsAppIdResId(resources, "conversation_background");
        int inputLayoutContentId = ViewUtils.
                getWhatsAppIdResId(resources, "input_layout_content");
        int entryId = ViewUtils.
                getWhatsAppIdResId(resources, "entry");

        ViewGroup whatsAppToolbar1 = (ViewGroup) activity.findViewById(inputLayoutContentId);
        View menuEntraryView = activity.findViewById(entryId);
        if (whatsAppToolbar1 != null) {
            if (WhatsAppHook.themeMode.equals("color")) {
                whatsAppToolbar1.setBackgroundColor(ViewUtils.sCardColor);
            } else if (WhatsAppHook.themeMode.equals("day")) {

            } else {
                whatsAppToolbar1.setBackgroundColor(ViewUtils.DARK_BACKGROUND);
            }
        }
        if (menuEntraryView != null) {
            if (WhatsAppHook.themeMode.equals("day")) {
                ((EditText) menuEntraryView).setTextColor(Color.BLACK);
            } else {
                ((EditText) menuEntraryView).setTextColor(Color.parseColor("#FFFFFF"));
            }
        }

        // Reads the preferences file that the wallpaper preview screen writes when its
        // set-wallpaper button is tapped. Once "setting" is seen, flagFive is set to true; this
        // code never sets it back, so the chat background is left alone from then on.
        SharedPreferences sharedPreferences = hostActivity.
                getSharedPreferences("whatsapp_other_space", Context.MODE_PRIVATE);
        String temp = sharedPreferences.getString("settingbg", "");
        if (!TextUtils.isEmpty(temp)) {
            if (temp.equals("setting")) {
                WhatsAppHook.flagFive = true;
            }
        }

        // 首先修正背景问题 whatsapp_other_space
        final View conversionBg = activity.findViewById(conversionBgId);
        EsLog.e(logTag, "conversionBg is " + conversionBg);
        // Only gold, night and color modes replace the background drawable; other modes just get
        // applyBackground.
        if (conversionBg != null && !WhatsAppHook.flagFive) {
            applyBackground(conversionBg);
            if (WhatsAppHook.themeMode.equals("gold")) {
                // The host's background drawable is looked up here but only logged; gold mode
                // installs a default bitmap from ViewUtils instead.
                @SuppressLint("UseCompatLoadingForDrawables") Drawable
                        drawable = resources.getDrawable(
                        resources.getIdentifier("background", "drawable", "com.whatsapp"));
                Bitmap bitmap = ViewUtils.createDefaultBitmap();
                EsLog.e(logTag, "drawable is " + drawable);
                // The change is posted 100 ms later on the current thread's looper, so it runs
                // after the current theme pass. setDrawable is called reflectively on the
                // background view, and any exception is swallowed, leaving the existing background
                // in place.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FieldAccessor.on(conversionBg).
                                    call("setDrawable", new Object[]{new BitmapDrawable(bitmap)});
                        } catch (Exception e) {
                        }
                    }
                }, 100);
            } else if (WhatsAppHook.themeMode.equals("night")) {
                // Night mode puts back the host's own background drawable, using the same delayed
                // reflective call.
                @SuppressLint("UseCompatLoadingForDrawables") Drawable
                        drawable = resources.getDrawable(
                        resources.getIdentifier("background", "drawable", "com.whatsapp"));
                EsLog.e(logTag, "drawable is " + drawable);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FieldAccessor.on(conversionBg).
                                    call("setDrawable", new Object[]{drawable});
                        } catch (Exception e) {
                        }
                    }
                }, 100);
            } else if (WhatsAppHook.themeMode.equals("color")) {
                Drawable drawable = resources.getDrawable(
                        resources.getIdentifier("background", "drawable",
                                "com.whatsapp"));
                // Color mode renders a gradient from sBackgroundColor to sCardColor into a 1000 by
                // 1000 bitmap and installs that bitmap.
                Bitmap bitmap = ViewUtils.drawToBitmap(ViewUtils.
                        createGradientDrawable(ViewUtils.sBackgroundColor, ViewUtils.sCardColor), 1000, 1000);

                EsLog.e(logTag, "drawable is " + drawable);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FieldAccessor.on(conversionBg).
                                    call("setDrawable", new Object[]{new BitmapDrawable(bitmap)});
                        } catch (Exception e) {
                        }
                    }
                }, 100);
            }
        }

        int emojiBtnId = resolveId(hostActivity, "emoji_picker_btn");
        int attachBtnId = resolveId(hostActivity, "input_attach_button");

        int cameraBtnId = resolveId(hostActivity, "camera_btn");

        EsLog.e(logTag, "emojiBtnId is == " + emojiBtnId);

        View emojiButton = hostActivity.findViewById(emojiBtnId);
        View atachButton = hostActivity.findViewById(attachBtnId);

        View carmeraView = hostActivity.findViewById(cameraBtnId);

        EsLog.e(logTag, "emojiBtn is == " + emojiButton);

        // Set before the listeners below are added; they read iconTint each time they fire, so
        // white applies to all three icons.
        if (WhatsAppHook.themeMode.equals("color")) {
            iconTint = Color.parseColor("#FFFFFF");
        }

        if (emojiButton != null) {

            // The tint is reapplied on every layout change rather than once, so an image set on
            // the button later is tinted on its next layout.
            addLayoutListener(emojiButton, new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                    EsLog.e(logTag, " emojiBtn onLayoutChange " + emojiButton);
                    DrawableTintHelper
                            .setImageTint((ImageView) emojiButton, iconTint);
                }
            });
        }
        if (atachButton != null) {

            addLayoutListener(atachButton, new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                    EsLog.e(logTag, " inputattachview onLayoutChange " + atachButton);
                    DrawableTintHelper
                            .setImageTint((ImageView) atachButton, iconTint);
                }
            });
        }
        if (carmeraView != null) {

            addLayoutListener(carmeraView, new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                    EsLog.e(logTag, " carmeraview onLayoutChange " + carmeraView);
                    DrawableTintHelper
                            .setImageTint((ImageView) carmeraView, iconTint);
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStart() {
        // Returning to the chat dismisses any open float menu, clears float views and stops sound
        // left over from the helper's earlier use.
        super.onStart();
        if (stickerController != null) {
            stickerController.dismissFloatMenu();
            stickerController.clearFloatViews();
            stickerController.stopSound();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void applyTheme() {
        // Static colors are applied first, then the action-bar listener, then one of two input
        // hooks. A non-empty textFour takes precedence, so sticker input is not bound while an
        // auto-share text is set.
        super.applyTheme();
        applyConversationTheme(hostActivity);
        applyActionBarTheme();
        if (!TextUtils.isEmpty(WhatsAppHook.textFour))
            setupAutoShare();
        else if (WhatsAppHook.textSix.equals("sticker"))
            bindStickerInput();
        // 第一次如果不存在
        if (stickerController == null) {
            stickerController = new GifConversionHelper(hostActivity);
        }
        // flagThree is checked only when flagFour is set. shareController is created on first need
        // and shown on every qualifying pass.
        if (WhatsAppHook.flagFour) {
            stickerController.attachToList();
            if (WhatsAppHook.flagThree) {
                stickerController.showFloatMenu(hostActivity, false);
                if (shareController == null) {
                    shareController = new FloatMenuConfig();
                }
                shareController.show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate() {
        // Creates both controllers together when the sticker helper is absent, and locks the
        // screen to portrait.
        super.onCreate();
        //如果不存在
        if (stickerController == null) {
            stickerController = new GifConversionHelper(hostActivity);
            shareController = new FloatMenuConfig();
        }
        hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

}
