/*
 * Shows a dialog offering links to two social pages, whose addresses are held as fields of
 * AboutActivity. Any of the three tappable areas dismisses it; the two link areas first open their
 * URL in an outside app and report a click. Pressing back closes the dialog and also finishes the
 * host activity.
 */
package com.pelvorix.vbox.main.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.pelvorix.vbox.main.util.CommonUtils;
import com.bellevo.ui.statistics.ReportService;

public class JoinUsDialog extends Dialog implements View.OnClickListener{

    private Activity hostActivity;

    public JoinUsDialog(Activity hostActivity) {
        super(hostActivity, R.style.TransparentDialog);
        this.hostActivity = hostActivity;
        setCanceledOnTouchOutside(false);
    }

    public static void display(Activity activity){
        new JoinUsDialog(activity).show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back closes the dialog through super, then finishes the hosting activity, so the user
        // leaves that screen too.
        hostActivity.finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.lay_fb:
                openLink(AboutActivity.facebookUrl);
                ReportService.reportEvent("KEY_JOIN_US_FB_CLICK");
                break;
            case R.id.lay_twitter:
                openLink(AboutActivity.twitterUrl);
                ReportService.reportEvent("KEY_JOIN_US_TWITTER_CLICK");
                break;
        }

        // Runs for every click, including lay_close, which has no case of its own.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_fb_tw);
        bindClickListeners();
    }

    @Override
    public void show() {
        super.show();
        // Showing reports the feedback-dialog show events and saves the same flag that
        // FeedbackDialog saves.
        ReportService.reportEvent("feedback_dialog_show");
        TraceHelper.logEvent("feedback_dialog_show");
        CommonUtils.saveFeedback(false,"fdds");
    }

    private void bindClickListeners(){
        findViewById(R.id.lay_fb).setOnClickListener(this);
        findViewById(R.id.lay_twitter).setOnClickListener(this);
        findViewById(R.id.lay_close).setOnClickListener(this);
        // Because this runs from onCreate, the event is reported when the dialog is first created,
        // not on every show.
        ReportService.reportEvent("KEY_JOIN_US_DIALOG_SHOW");
    }

    private void openLink(String link){
        Uri uri = Uri.parse(link);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The catch covers a failed start, such as ActivityNotFoundException when nothing can open
        // the link; it leaves only a stack trace.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try{
            hostActivity.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
