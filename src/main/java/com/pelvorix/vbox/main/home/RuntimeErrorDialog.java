/*
 * Shows a fixed error layout whose two buttons both just dismiss the dialog.
 */
package com.pelvorix.vbox.main.home;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.pelvorix.vbox.main.R;

public class RuntimeErrorDialog extends Dialog {

    public RuntimeErrorDialog(Context context, String message) {
        super(context, R.style.TransparentDialog);
        // The content is set in the constructor so the button lookups work at once. A failed
        // lookup's exception is swallowed, and construction still completes.
        setContentView(R.layout.dialog_runtime_error);

        try {
            findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
            findViewById(R.id.btn_feedback).setOnClickListener(v -> {
                dismiss();
            });
        } catch (Exception ignored) {
        }
    }

}
