/*
 * Callbacks for a dialog's confirm action and for its dismissal.
 */
package com.pelvorix.vbox.main.update;

public interface DialogActionListener {
    public void onConfirm();
    public void onDismiss();
}
