/*
 * Asks the user whether to update now or later, using the dialog_update layout. Later closes the
 * dialog and records the current time under "last_notify_later"; update closes it and calls
 * ApkUpdateManager.startDownload with the dialog's context. Touching outside does not close it,
 * but the back key does, and that path records nothing.
 */
package com.pelvorix.vbox.main.update;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.cms.ApkUpdateManager;
import com.pelvorix.vbox.main.util.PrefsManager;

public class UpdateNoticeDialog extends Dialog implements View.OnClickListener {

    private Button laterButton;
    private Button updateButton;
    private Context context;

    public UpdateNoticeDialog(Context context) {
        super(context, R.style.TransparentDialog);
        this.context = context;
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }

    private void initViews() {
        this.laterButton = ((Button) findViewById(R.id.btn_later));
        this.updateButton = ((Button) findViewById(R.id.btn_update));
        this.laterButton.setOnClickListener(this);
        this.updateButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_later:
                dismiss();
                // Stored as epoch milliseconds from System.currentTimeMillis.
                PrefsManager.getInstance().putLong("last_notify_later", System.currentTimeMillis());
                break;

            case R.id.btn_update:
                dismiss();
                ApkUpdateManager.getInstance().startDownload(context);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        initViews();
    }
}
