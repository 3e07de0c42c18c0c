/*
 * Shows a policy or authorization page in a WebView, with a loading indicator while each page
 * loads. When the intent carries any non-null string under `EXTRA_GRANT_PROTOCOL`, the title
 * switches to the grant-authorization text and the URL comes from `CommonUtils`. Otherwise the
 * privacy policy bundled in the app's assets is loaded.
 */
package com.pelvorix.vbox.main.home;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.util.CommonUtils;
import com.pelvorix.vbox.main.util.StatusBarHelper;
import com.pelvorix.vbox.main.widgets.CommonLoadingView;

public class PrivacyActivity extends EsActivity {

    private CommonLoadingView loadingView;

    private static final String PRIVACY_POLICY_URL = "https://picture.example/pic/privacy-policy-en.html";
    private static final String USER_LICENSE_URL = "https://picture.example/pic/App-UserLicenseAgreement.html";

    public static final String EXTRA_GRANT_PROTOCOL = "KEY_GRANT_PROTOCOL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        StatusBarHelper.applyStatusBar(this, false, R.drawable.shape_gradient_title);
        findViewById(R.id.title_back).setOnClickListener(v -> finish());
        TextView title = (TextView) findViewById(R.id.title_content);
        title.setText(R.string.privacy_statement);

        loadingView = findViewById(R.id.loading_view);

        WebView webView = findViewById(R.id.webview);

        // These three named JavaScript bridges are removed from the WebView before JavaScript is
        // enabled below, so pages cannot reach them.
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(false);
        // LOAD_NO_CACHE makes each load go to the source instead of the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setSavePassword(false);

        // The loading view is shown on every page start and hidden on every page finish, including
        // navigations inside the WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingView.setVisibility(View.GONE);
                loadingView.stopAnim();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingView.setVisibility(View.VISIBLE);
                loadingView.startAnim();
            }
        });

        String url;
        // Only the presence of the extra matters; its value is never read.
        if (getIntent().getStringExtra(EXTRA_GRANT_PROTOCOL) != null) {
            title.setText(R.string.user_grant_authorization);
            url = CommonUtils.getGrantAuthorizationUrl();
        } else {
            url = "file:///android_asset/privacy_policy.html";
        }
        webView.loadUrl(url);
    }
}
