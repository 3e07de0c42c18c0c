/*
 * Shows a full-width dialog saying identity verification failed, with the stored email from
 * AppLockPreferences as its body and a retry button. AppLockPreferences must be initialized before
 * construction, or getInstance throws.
 */
package com.pelvorix.vbox.main.lock;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;

public class AuthFailedDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private TextView titleView;
    private TextView contentView;
    private TextView cancelButton;
    private TextView okButton;
    private View.OnClickListener retryListener;

    public AuthFailedDialog(Context context) {
        super(context, R.style.AppLockDialogStyle);
        // The layout must be set before bindViews, because findViewById searches it.
        setContentView(R.layout.app_lock_auth_failed_dialog);
        this.context = context.getApplicationContext();
        getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        bindViews();
    }

    private void bindViews() {

        titleView = (TextView) findViewById(R.id.app_lock_dialog_title);

        contentView = (TextView) findViewById(R.id.app_lock_dialog_content);

        cancelButton = (TextView) findViewById(R.id.app_lock_dialog_cancle);
        cancelButton.setOnClickListener(this);
        okButton = (TextView) findViewById(R.id.app_lock_dialog_ok);
        okButton.setOnClickListener(this);

        titleView.setText("身份验证失败");
        contentView.setText(AppLockPreferences.getInstance().getEmail());
        okButton.setText("再试一次");
    }

    /**
     * The retry listener runs before dismiss. Both buttons close the dialog, so with no listener
     * set, retry only closes it.
     */
    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            dismiss();
        } else if (v == okButton) {
            if (retryListener != null) {
                retryListener.onClick(v);
            }
            dismiss();
        }
    }

    public void setRetryListener(View.OnClickListener listener) {
        this.retryListener = listener;
    }
}
