/*
 * Shows a non-cancelable dialog whose text inserts a given permission description into a string
 * template, and reports the user's choice through an optional ConfirmListener. Either button
 * dismisses the dialog before the callback: the cancel button passes true and the ok button passes
 * false.
 */
package com.pelvorix.vbox.main.home;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;

public class PermissionAlertDialog extends Dialog implements View.OnClickListener {

    private TextView messageView;
    private Button okButton, cancelButton;
    private ConfirmListener listener;
    private String message = "";

    public PermissionAlertDialog(Activity context, String message) {
        super(context, R.style.TransparentDialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // The message is formatted once, here; bindViews puts it into the text view when onCreate
        // runs.
        this.message = String.format(context.getString(R.string.msg_app_need_some_permission), message);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        dismiss();
        switch (view.getId()) {
            case R.id.btn_cancel:
                // With no listener set, either button only closes the dialog.
                if (listener != null) {
                    listener.onResult(true);
                }
                break;
            case R.id.btn_ok:
                if (listener != null) {
                    listener.onResult(false);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_grant_alert);
        bindViews();
    }

    @Override
    public void show() {
        super.show();
    }

    private void bindViews() {
        messageView = findViewById(R.id.tv_content);
        okButton = findViewById(R.id.btn_ok);
        cancelButton = findViewById(R.id.btn_cancel);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        messageView.setText(message);
    }


    /**
     * Receives the button choice: cancel is true only for the cancel button.
     */
    public interface ConfirmListener {

        void onResult(boolean cancel);

    }
}
