/*
 * Shows a password prompt as a dialog fragment and runs a caller's callback when the typed text
 * matches the stored password. show2 creates the dialog, attaches the listener and adds it
 * synchronously. The confirm button calls checkPassword, which either invokes the listener or
 * shows a short toast, and the close button dismisses the dialog. A correct password does not
 * dismiss the dialog here, so the listener must do that if it is wanted.
 */
package com.pelvorix.vbox.main.vpn;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelvorix.vbox.main.R;

public class DevPassDialog extends DialogFragment {

    private EditText input;

    private String password="666666";

    public interface OnConfirmListener {

        void onConfirm();
    }

    /**
     * Held only in this field and not in the fragment's arguments, so an instance re-created by
     * the framework has no listener, and a correct password then does nothing.
     */
    private OnConfirmListener listener;

    private void checkPassword(){
        String inputPassword=input.getText().toString();
        // Exact, case-sensitive comparison of the whole text; spaces count.
        if(password.equals(inputPassword)){
            if(listener!=null){
                listener.onConfirm();
            }
        }else{
            Toast.makeText(getContext(), "pass error", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Taps outside the dialog do not close it.
        getDialog().setCanceledOnTouchOutside(false);
        View view = inflater.inflate(R.layout.dialog_dev_pass, container);
        view.findViewById(R.id.pass_dialog_close).setOnClickListener(v -> dismissAllowingStateLoss());
        input=view.findViewById(R.id.edt_input_pass);
        view.findViewById(R.id.pass_dialog_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPassword();
            }
        });

        return view;
    }

    public static void show2(AppCompatActivity activity, OnConfirmListener listener) {
        // Returns without showing anything when there is no activity or the activity is finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        DevPassDialog dialog = new DevPassDialog();
        dialog.setListener(listener);
        transaction.add(dialog, null);
        transaction.commitAllowingStateLoss();
        // Runs the add at once, so the dialog is attached before show2 returns.
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }
}
