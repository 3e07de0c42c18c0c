/*
 * Shows the about screen: the installed version name, plus three rows that open a group page, open
 * a news page or start a feedback email, with an analytics event sent for the page view and for
 * each tap. The activity is the click listener for all three rows, and onClick sends each tap to
 * openUrl or sendFeedbackEmail.
 */
package com.pelvorix.vbox.main.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.vbox.client.ClientUtils;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.util.PackageUtils;
import com.pelvorix.vbox.main.util.StatusBarHelper;
import com.bellevo.ui.statistics.ReportService;

public class AboutActivity extends EsActivity implements View.OnClickListener {

    /**
     * Only recipient put into the feedback email's EXTRA_EMAIL array.
     */
    private String contactEmail = "feedback@mail.example";

    public static String facebookUrl = "https://social.example/groups/community";
    public static String twitterUrl = "https://microblog.example/news";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        StatusBarHelper.setStatusBar(this, false, R.drawable.shape_gradient_title);
        findViewById(R.id.title_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_content)).setText(R.string.about_us);
        TextView aboutVersion = (TextView) findViewById(R.id.about_version);
        // The version text is read from the installed package.
        aboutVersion.setText(String.format("V%1$s", ClientUtils.getVersionName(this)));
        findViewById(R.id.lay_fb).setOnClickListener(this);
        findViewById(R.id.lay_twitter).setOnClickListener(this);
        findViewById(R.id.lay_email).setOnClickListener(this);
        ReportService.reportEvent("KEY_ABOUT_PAGE_SHOW");
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK opens the link in its own task. Any exception from startActivity,
     * such as no app being able to view the URI, is printed and dropped, so the tap then does
     * nothing visible.
     */
    private void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The "mailto:" data with ACTION_SENDTO limits the chooser to email apps. The body starts with
     * three blank lines so the user types above the device info. If no app resolves the intent, a
     * toast is shown instead of starting an activity.
     */
    private void sendFeedbackEmail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{contactEmail});
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n\n" + PackageUtils.getDeviceInfo());
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.check_your_email, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_fb:
                openUrl(facebookUrl);
                ReportService.reportEvent("KEY_ABOUT_FB_CLICK");
                break;
            case R.id.lay_twitter:
                openUrl(twitterUrl);
                ReportService.reportEvent("KEY_ABOUT_TWITTER_CLICK");
                break;
            // Any id other than the two social rows sends email; lay_email is the only other view
            // registered with this listener.
            default:
                sendFeedbackEmail();
                ReportService.reportEvent("KEY_ABOUT_CONTACT_US");
                break;
        }
    }
}
