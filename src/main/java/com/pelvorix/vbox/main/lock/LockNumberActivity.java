/*
 * Shows a four-field PIN screen and checks the entry once the fourth field is filled.
 * PinKeypadController is given the five EditTexts, and a watcher on the text field switches input
 * off. After 100 ms on a worker thread, the watcher posts MSG_VERIFY to a Handler created during
 * onCreate. That Handler calls verifyPassword and schedules MSG_UNLOCK or MSG_RESET. During a
 * lockout it also refreshes the PasswordManager timeout state every 500 ms through message 2.
 * onCreate fixes the setup order: views, then watcher, then keypad and handler, then the error
 * tip.
 */
package com.pelvorix.vbox.main.lock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.util.StatusBarHelper;

import java.util.ArrayList;

public class LockNumberActivity extends EsActivity {
    /**
     * Posted and handled as the literal 2 in initHandler and updateLockState. It drives the 500 ms
     * countdown refresh while a lockout lasts.
     */
    protected static final int MSG_UPDATE_LOCK_STATE = 2;
    public PinKeypadController keypad;
    /**
     * When true, initPasswordViews looks the fields up inside customRootView instead of the
     * activity layout. customRootView is also handed to PinKeypadController.
     */
    protected boolean useCustomRoot = false;
    protected View customRootView = null;

    private EditText pwdOneInput;
    private EditText pwdTwoInput;
    private EditText pwdThreeInput;
    private EditText pwdFourInput;
    private EditText pwdTextInput;
    private Animation shakeAnimation;
    private Vibrator vibrator;
    private boolean isTouchLocked = false;

    /**
     * 解锁
     */
    private static final int MSG_UNLOCK = 97;

    /**
     * 密码错误后刷新锁定状态
     */
    private static final int MSG_RESET = 98;

    /**
     * 密码验证
     */
    private static final int MSG_VERIFY = 99;

    /**
     * Created in initKeypad through initHandler, on the thread that runs onCreate. The watcher and
     * updateLockState both post to it, so they depend on onCreate having reached that point.
     */
    private Handler handler;

    protected boolean isSettingPassword = false;

    protected PasswordManager passwordManager = new PasswordManager();

    /**
     * 错误提示TextView
     */
    protected TextView errorTipView;

    /**
     * Runs after a wrong entry, via MSG_RESET. When errors were counted but no lock time remains,
     * updateLockState leaves the keypad as it is, so this re-enables input whenever the remaining
     * time is zero or less.
     */
    private void checkLockExpired() {
        updateLockState();
        if (PasswordManager.getRemainingLockTime() <= 0) {
            setKeypadEnabled(true);
        }
    }

    /**
     * Both branches fill the same five fields. If useCustomRoot is true and customRootView is
     * null, they stay unset.
     */
    void initPasswordViews() {
        if (!useCustomRoot) {
            pwdOneInput = findViewById(R.id.etPwdOne_setLockPwd);
            pwdTwoInput = findViewById(R.id.etPwdTwo_setLockPwd);
            pwdThreeInput = findViewById(R.id.etPwdThree_setLockPwd);
            pwdFourInput = findViewById(R.id.etPwdFour_setLockPwd);
            pwdTextInput = findViewById(R.id.etPwdText_setLockPwd);
        } else {
            if (customRootView != null) {
                pwdOneInput = customRootView.findViewById(R.id.etPwdOne_setLockPwd);
                pwdTwoInput = customRootView.findViewById(R.id.etPwdTwo_setLockPwd);
                pwdThreeInput = customRootView.findViewById(R.id.etPwdThree_setLockPwd);
                pwdFourInput = customRootView.findViewById(R.id.etPwdFour_setLockPwd);
                pwdTextInput = customRootView.findViewById(R.id.etPwdText_setLockPwd);
            }
        }
        // Load the shake animation for the password fields.
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.password_shake);
    }

    void initKeypad() {
        keypad = new PinKeypadController(this, false, customRootView);
        ArrayList<EditText> pinViews = new ArrayList<>();
        // The keypad gets the four dot fields first and the full-text field last, in this order.
        pinViews.add(pwdOneInput);
        pinViews.add(pwdTwoInput);
        pinViews.add(pwdThreeInput);
        pinViews.add(pwdFourInput);
        pinViews.add(pwdTextInput);
        keypad.setPinViews(pinViews);
        keypad.setVibrator(vibrator);
        // TYPE_NULL keeps the soft keyboard from editing the four dot fields. pwdTextInput keeps
        // its own input type.
        pwdOneInput.setInputType(InputType.TYPE_NULL);
        pwdTwoInput.setInputType(InputType.TYPE_NULL);
        pwdThreeInput.setInputType(InputType.TYPE_NULL);
        pwdFourInput.setInputType(InputType.TYPE_NULL);
        // The handler has to exist before the watcher from addPasswordWatcher fires, because that
        // watcher posts MSG_VERIFY to it.
        initHandler();
    }

    public void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 2:
                        updateLockState();
                        break;

                    case MSG_VERIFY:
                        // Rechecks the fourth field because 100 ms have passed since the watcher
                        // fired. If the field was cleared in that time, no verification happens.
                        if (pwdFourInput.getText() == null
                                || pwdFourInput.getText().toString().length() < 1) {
                            break;
                        }
                        // The full PIN is read from pwdTextInput rather than assembled from the
                        // four dot fields.
                        String str = pwdTextInput.getText().toString();
                        // 验证密码
                        if (!verifyPassword(str)) {
                            // A wrong PIN vibrates for 300 ms, then MSG_RESET arrives after 500
                            // ms. A correct one sends MSG_UNLOCK after 500 ms. Either way, input
                            // stays off for that half second.
                            vibrator.vibrate(300);
                            sendEmptyMessageDelayed(MSG_RESET, 500);
                        } else {
                            sendEmptyMessageDelayed(MSG_UNLOCK, 500);
                        }
                        // Runs for both outcomes: the four dots are redrawn as empty circles at
                        // once, before the delayed message arrives.
                        pwdOneInput.setBackgroundDrawable(
                                getResources().getDrawable(R.drawable.gray_circle_empty));
                        pwdTwoInput.setBackgroundDrawable(
                                getResources().getDrawable(R.drawable.gray_circle_empty));
                        pwdThreeInput.setBackgroundDrawable(
                                getResources().getDrawable(R.drawable.gray_circle_empty));
                        pwdFourInput.setBackgroundDrawable(
                                getResources().getDrawable(R.drawable.gray_circle_empty));
                        break;

                    case MSG_RESET:
                        checkLockExpired();
                        break;
                    case MSG_UNLOCK:
                        setKeypadEnabled(true);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    void addPasswordWatcher() {
        pwdTextInput.addTextChangedListener(
                new TextWatcher() {

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Fires on every change to pwdTextInput, but acts only once the fourth dot
                        // field holds something.
                        if (pwdFourInput.getText() == null
                                || pwdFourInput.getText().toString().length() < 1) {
                            return;
                        }
                        // Input is switched off before the check is queued. MSG_UNLOCK or
                        // checkLockExpired switch it back on.
                        setKeypadEnabled(false);
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    // The 100 ms pause delays the check. The finally block still
                                    // sends MSG_VERIFY if the sleep is interrupted.
                                    Thread.sleep(100);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                } finally {
                                    handler.sendEmptyMessage(MSG_VERIFY);
                                }
                            }
                        }).start();
                    }

                    @Override
                    public void beforeTextChanged(
                            CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }
                });
    }

    /**
     * There are four outcomes. Without disable-on-error, input is simply enabled. With it and time
     * left, input is disabled and the countdown continues. With no time left, input is enabled
     * only when the error count is zero and otherwise left as it is. Only the time-left case
     * reaches the text update below.
     */
    protected void updateLockState() {
        long remainingTime = PasswordManager.getRemainingLockTime();
        if (!PasswordManager.isDisabledOnError()) {
            setKeypadEnabled(true);
            return;
        }
        if (remainingTime > 0) {
            setKeypadEnabled(false);
        } else {
            if (PasswordManager.getErrorCount() == 0) {
                setKeypadEnabled(true);
            }
            return;
        }
        if (remainingTime > 0) {
            // Removing before re-posting keeps a single pending tick, so repeated calls from
            // onResume, MSG_RESET and the tick itself don't multiply the 500 ms refresh.
            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(2, 500);
            // Seconds are truncated, capped at 9, then shown plus one. For example, 4300 ms gives
            // 4 and displays 5, 300 ms displays 1, and 25000 ms is capped and displays 10.
            long time = remainingTime / 1000;
            if (time >= 10) {
                time = 9;
            }
            String text =
                    String.format(
                            this.getString(R.string.reset_passcode_text8),
                            Long.valueOf(time + 1));
            // The formatted string is rendered as HTML.
            errorTipView.setText(Html.fromHtml(text));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must exist before the watcher is attached and before initKeypad hands them to
        // the keypad. The error tip is looked up last.
        setContentView(R.layout.lock_number_self_view);
        StatusBarHelper.applyStatusBar(this, false, R.drawable.shape_gradient_title);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        initPasswordViews();
        addPasswordWatcher();
        initKeypad();

        errorTipView = findViewById(R.id.error_tip_tv);
        // Starts as the input prompt. updateLockState in onResume replaces it with the countdown
        // text while a lockout is active.
        errorTipView.setText(getResources().getString(R.string.input_password));
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Drops pending verify, reset, unlock and countdown messages so they don't run after
            // the activity is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
        if (keypad != null) {
            keypad.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // Back reports RESULT_CANCELED and finishes. The event still goes on to
                // super.onKeyDown afterwards.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Returning true consumes the volume keys, so they have no effect on this screen.
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the newest intent when the activity is reused.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluates the lockout each time the screen comes back and restarts the countdown if
        // time remains.
        updateLockState();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any vibration still running from a wrong entry once the screen is no longer
        // visible.
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    public void setKeypadEnabled(boolean enable) {
        keypad.setInputEnabled(enable);
    }

    /**
     * The result decides the MSG_VERIFY branch: true schedules MSG_UNLOCK, and false vibrates and
     * schedules MSG_RESET.
     */
    public boolean verifyPassword(String password) {
        return true;
    }
}
