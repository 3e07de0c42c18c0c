/*
 * Puts the numeric lock in front of an app launch. onCreate packs the launch details from the
 * incoming intent into launchIntent, aimed at LoadingActivity, and verifyPassword starts it only
 * after the password is accepted. With no stored password, onResume finishes at once with result
 * -1. onStop finishes the screen unless isSettingPassword is set. Back opens the home screen
 * instead of the default back handling.
 */
package com.pelvorix.vbox.main.lock;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.vbox.assistant.AssistantBundles;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.LoadingActivity;
import com.pelvorix.vbox.main.util.PrefsManager;
import tracking.events.EventTracker;

public class UnLockNumberActivity extends LockNumberActivity {

    /**
     * The same keys are used to read the incoming extras and to write launchIntent, so
     * LoadingActivity receives each value under the name it was sent with.
     */
    private static final String EXTRA_KEY_INTENT = "KEY_INTENT";
    private static final String EXTRA_KEY_USER = "KEY_USER";
    private static final String EXTRA_KEY_APP_NAME = "KEY_APP_NAME";
    private static final String EXTRA_DARK_TYPE = "DARK_TYPE";
    private static final String EXTRA_LAUNCH_BUNDLE = "LANUCHE_BUNDLE";
    private static final String EXTRA_UNLOCK_SUCCESS = "UNLCOK_SUCCESS";


    private TextView forgetPasswordView;
    private Intent launchIntent;
    private String type = "";
    private Bundle launchBundle;
    private static final String EXTRA_MODEL_ARGUMENT = "MODEL_ARGUMENT";


    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.title_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_content)).setText(getString(R.string.privacy_box));
        forgetPasswordView = (TextView) findViewById(R.id.forget_password);
        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                Intent intent = new Intent(UnLockNumberActivity.this, AppLockFindPasswordActivity.class);
                startActivity(intent);
            }
        });
        type = getIntent().getStringExtra("TYPE");

        String modelArgument = getIntent().getStringExtra(EXTRA_MODEL_ARGUMENT);
        String launchActivityStr = getIntent().getStringExtra(AppConstants.SHORTCUT_ACTIVITY_LAUNCH);
        // A missing user id or dark type defaults to -1 and is passed on as -1.
        int darkType = getIntent().getIntExtra(EXTRA_DARK_TYPE,-1);
        int userID = getIntent().getIntExtra(EXTRA_KEY_USER, -1);
        String appName = getIntent().getStringExtra(EXTRA_KEY_APP_NAME);
        Intent mainInent = getIntent().getParcelableExtra(EXTRA_KEY_INTENT);
        launchBundle = getIntent().getBundleExtra(EXTRA_LAUNCH_BUNDLE);
        launchIntent = new Intent(this, LoadingActivity.class);
        launchIntent.putExtra(EXTRA_MODEL_ARGUMENT, modelArgument);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


        // For the COLOR_MODULE_TAG shortcut the wrapped app intent is dropped, so LoadingActivity
        // receives a null KEY_INTENT.
        if (!TextUtils.isEmpty(launchActivityStr) && launchActivityStr.equals(AppConstants.COLOR_MODULE_TAG)) {
            mainInent = null;
        } else {
            if (mainInent != null) {
                if (launchBundle != null) {
                    // Only when both the wrapped intent and the launch bundle exist: two
                    // preference switches and one tracker flag are added to the bundle as marker
                    // strings, then the bundle is merged into the wrapped intent.
                    boolean isTouchMagicStickerOpen = PrefsManager.getPreferences().getBoolean("floating_sticker_switch", false);
                    if (isTouchMagicStickerOpen) {
                        launchBundle.putString(AssistantBundles.KEY_MAGIC_STICKER, "sticker");
                    }

                    boolean isFlotViewOpen = PrefsManager.getPreferences().getBoolean("flotview_switch", false);
                    if (isFlotViewOpen) {
                        launchBundle.putString(AssistantBundles.KEY_FLOATING_VIEW, "floatview");
                    }
                    boolean isOpen = EventTracker.hasFlag("sticker_grant_authorization");
                    if (isOpen) {
                        launchBundle.putString(AssistantBundles.KEY_FLOATING_VIEW_GRANT, "floatviewgrant");
                    }

                    if (launchBundle != null) {
                        EsLog.e("darkmodule","bundle is not null ");
                        mainInent.putExtras(launchBundle);
                    }
                }
            }
        }

        launchIntent.putExtra(EXTRA_KEY_INTENT, mainInent);
        launchIntent.putExtra(EXTRA_KEY_USER, userID);
        launchIntent.putExtra(EXTRA_DARK_TYPE, darkType);
        launchIntent.putExtra(EXTRA_KEY_APP_NAME, appName);
        launchIntent.putExtra(AppConstants.SHORTCUT_ACTIVITY_LAUNCH, launchActivityStr);
        // The success marker is set here, but launchIntent is only started from verifyPassword
        // after a correct password.
        launchIntent.putExtra(EXTRA_UNLOCK_SUCCESS,"success");

    }

    /**
     * Back is consumed and starts a MAIN/HOME intent, so the launcher comes up instead of the
     * default back behaviour.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.HOME");
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // -1 is Activity.RESULT_OK. With no password set, the screen closes without launching
        // anything.
        if (!passwordManager.hasPassword()) {
            setResult(-1);
            finish();
        } else {
            updateLockState();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!isSettingPassword) {
            finish();
        }
    }

    /**
     * On success the error state is reset, launchIntent (built in onCreate) is started, and the
     * screen finishes. On failure the forgot-password link appears, the error tip is shown and
     * false is returned.
     */
    @Override
    public boolean verifyPassword(String password) {
        if (passwordManager.checkPassword(password)) {
            passwordManager.resetErrorState();
            startActivity(launchIntent);
            finish();
            return true;
        }
        forgetPasswordView.setVisibility(View.VISIBLE);
        errorTipView.setText(getResources().getString(R.string.number_unlock_error_title));
        return false;
    }
}
