/*
 * Intro dialog for clean-up whose button and back key both lead into the same flow: startCleanUp
 * closes this dialog, asks AppInfoHelper for the killable processes of the activity and opens a
 * SpeedUpDialog with them. Pressing back therefore does not simply cancel; it still continues to
 * the clean-up dialog.
 */
package com.pelvorix.vbox.main.home;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pelvorix.vbox.main.R;

import java.util.List;

public class CleanUpIntroDialog extends Dialog {
    private Activity activity;
    private Button cleanUpButton;

    public CleanUpIntroDialog(Activity activity) {
        super(activity, R.style.TransparentDialog);
        this.activity = activity;
        // Outside touches are ignored, so the only exits are the button and back, and both call
        // startCleanUp.
        setCanceledOnTouchOutside(false);
    }

    private void startCleanUp() {
        dismiss();
        AppInfoHelper.getInstance();
        List<String> pkgList = AppInfoHelper.getKillableProcesses(activity);
        // Tells SpeedUpDialog whether any package was found; an empty list gives false, while
        // three packages give true.
        boolean startDialog = pkgList.size() > 0;
        SpeedUpDialog dialog = new SpeedUpDialog(activity, startDialog, pkgList);
        dialog.show();
    }

    @Override public void onBackPressed() {
        // Super cancels the dialog first, so the dismiss inside startCleanUp finds it already
        // closed before the speed-up dialog opens.
        super.onBackPressed();
        startCleanUp();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_introduce_clean_up);
        bindViews();
    }

    private void bindViews() {
        cleanUpButton = (Button) findViewById(R.id.btn_start_clean_up);
        cleanUpButton.setText(getContext().getString(R.string.btn_ok).toUpperCase());
        cleanUpButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startCleanUp();
            }
        });
    }
}
