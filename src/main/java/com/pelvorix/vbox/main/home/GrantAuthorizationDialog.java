/*
 * Presents a full-window dialog fragment that asks the user to turn on the sticker feature. It
 * shows a two-image banner with an indicator, a pulsing accept button, a skip button and a web
 * page whose URL comes from CommonUtils. showIn attaches the fragment, onCreateView builds the
 * content, onStart sizes and colors the window, and onDestroyView stops the pulse animation.
 * Accepting writes three preference flags, opens the sticker module for one package name and
 * closes the dialog; skipping only closes it. Showing, the first scroll of the page and each
 * button report analytics events.
 */
package com.pelvorix.vbox.main.home;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import tracking.events.EventTracker;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.supershow.anim.frame.AnimType;
import com.pelvorix.vbox.main.home.models.EmojiBanner;
import com.pelvorix.vbox.main.home.models.FrameBanner;
import com.pelvorix.vbox.main.home.models.ResourceBanner;
import com.pelvorix.vbox.main.util.CommonUtils;
import com.pelvorix.vbox.main.util.PrefsManager;
import com.pelvorix.vbox.main.widgets.CloneWebView;
import com.pelvorix.vbox.main.widgets.banner.view.BannerView;
import com.pelvorix.vbox.main.widgets.banner.view.PointRoundIndicatorView;
import com.bellevo.ui.statistics.ReportService;

import java.util.ArrayList;
import java.util.List;

public class GrantAuthorizationDialog extends DialogFragment implements View.OnClickListener {
    private BannerView recommendBanner;
    private PointRoundIndicatorView recommendBannerIndicator;
    private TextView experienceButton,dismissButton;
    /**
     * Set on the first scroll callback, so the scroll event is reported at most once for each
     * dialog instance.
     */
    private boolean scrollReported;
    /**
     * Holds the pulse animation started in initGrantView so onDestroyView can cancel it; null when
     * none is held.
     */
    private AnimatorSet grantAnimator;

    /**
     * Adds the dialog by transaction with no tag. commitAllowingStateLoss avoids the exception a
     * plain commit throws once the activity has saved its state, at the cost of losing the dialog
     * if that state is later restored. executePendingTransactions then runs the transaction at
     * once, so the fragment is attached before showIn returns.
     */
    public static void showIn(AppCompatActivity appCompatActivity) {
        FragmentTransaction fragmentTransaction = appCompatActivity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(new GrantAuthorizationDialog(), null);
        fragmentTransaction.commitAllowingStateLoss();
        appCompatActivity.getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // requestFeature has to come before the dialog window gets its content, so the title is
        // removed here, before the view is returned. Tapping outside is also set not to close the
        // dialog.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        View view = inflater.inflate(R.layout.view_grant_authorization, container);
        initGrantView(view);
        return view;
    }

    private void initGrantView(View view) {
        List<Integer> grantBannerContent = new ArrayList<>();
        grantBannerContent.add(R.drawable.image_animation_solanum);
        grantBannerContent.add(R.drawable.image_old_sticker);
        BannerView recommendBanner = view.findViewById(R.id.grant_banner);
        PointRoundIndicatorView recommendBannerIndicator = view.findViewById(R.id.banner_indicator);
        List recommendEntries = new ArrayList<>();
        // The banner gets two drawables wrapped as ResourceBanner entries, with the indicator view
        // attached to it.
        recommendEntries.add(new ResourceBanner(R.drawable.image_animation_solanum));
        recommendEntries.add(new ResourceBanner(R.drawable.image_old_sticker));
        recommendBanner.setEntries(recommendEntries);
        recommendBanner.setIndicatorView(recommendBannerIndicator);
        TextView dismissButton = view.findViewById(R.id.recommend_dialog_dismiss);
        // The skip button is made visible and routed to onClick, where its id selects the dismiss
        // branch.
        dismissButton.setVisibility(View.VISIBLE);
        dismissButton.setOnClickListener(this);
        TextView experienceButton = view.findViewById(R.id.agree_grant);
        // The accept button pulses: both scales go from 1.0 to 1.1 and back to 1.0 within the
        // set's 1500 ms duration, restarting until cancelled.
        ObjectAnimator scaleXAnimator = ObjectAnimator
                .ofFloat(experienceButton, "scaleX", new float[]{1.0f,1.1f,1.0f});
        scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        scaleXAnimator.setRepeatMode(ObjectAnimator.RESTART);
        ObjectAnimator scaleYAnimator = ObjectAnimator
                .ofFloat(experienceButton, "scaleY", new float[]{1.0f,1.1f,1.0f});
        scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        scaleYAnimator.setRepeatMode(ObjectAnimator.RESTART);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(1500);
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
        animatorSet.start();
        // Kept in a field because the infinite repeat never ends on its own; onDestroyView cancels
        // it.
        grantAnimator = animatorSet;

        experienceButton.setOnClickListener(v -> {

            EventTracker.track("sticker_grant_authorization");

            // Accepting turns on three preference flags before opening the sticker module for the
            // package name given here. The dialog closes after the event is reported.
            PrefsManager.getInstance().putBoolean("floating_sticker_switch", true);
            PrefsManager.getInstance().putBoolean("flotview_switch", true);
            PrefsManager.getInstance().putBoolean("accept_grant_author", true);
            StickerModuleActivity.start(getActivity(), "com.whatsapp");
            ReportService.reportEvent("whatsnew_btn_click");
            getDialog().dismiss();
        });
        CloneWebView webView = view.findViewById(R.id.webview);
        webView.loadUrl(CommonUtils.getGrantAuthorizationUrl());
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // JavaScript is enabled, and the page is laid out in a single column, zoomed out by
        // overview mode to fit the view's width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollbarFadingEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Returning true after loading the URL in this same view keeps each followed link inside
        // the dialog's web view instead of handing it to another app.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // Reported each time the content view is built.
        ReportService.reportEvent("whatsnew_show");
        webView.setScrollChangedListener((scrollY, oldScrollY, mWebViewContentHeight, mWebViewHeight) -> {
            if (!scrollReported) {
                scrollReported = true;
                ReportService.reportEvent("authpage_scroll");
            }

        });
    }

    private void initRecommendView(View view) {
        ImageView backButton = view.findViewById(R.id.title_back);
        backButton.setVisibility(View.GONE);
        TextView titleContent = view.findViewById(R.id.title_content);
        titleContent.setText(getString(R.string.app_name));
        TextView dialogTitle = view.findViewById(R.id.recommend_dialog_title);
        dialogTitle.setText("CloneApp-" + getString(R.string.recomend_page_title));
        experienceButton = view.findViewById(R.id.recommend_dialog_experice);
        dismissButton = view.findViewById(R.id.recommend_dialog_dismiss);
        recommendBanner = view.findViewById(R.id.recommend_banner);
        recommendBannerIndicator = view.findViewById(R.id.recommend_banner_indicator);
        List recommendEntries = new ArrayList<>();
        FrameBanner frameBanner = new FrameBanner(AnimType.BANNER);
        EmojiBanner emojiBanner = new EmojiBanner(R.drawable.image_love);
        recommendEntries.add(frameBanner);
        recommendEntries.add(emojiBanner);
        recommendBanner.setEntries(recommendEntries);
        recommendBanner.setIndicatorView(recommendBannerIndicator);

        ObjectAnimator scaleXAnimator = ObjectAnimator
                .ofFloat(experienceButton, "scaleX", new float[]{1.0f,1.1f,1.0f});
        scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        scaleXAnimator.setRepeatMode(ObjectAnimator.RESTART);
        ObjectAnimator scaleYAnimator = ObjectAnimator
                .ofFloat(experienceButton, "scaleY", new float[]{1.0f,1.1f,1.0f});
        scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        scaleYAnimator.setRepeatMode(ObjectAnimator.RESTART);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(1500);
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
        animatorSet.start();

        experienceButton.setOnClickListener(this);
        dismissButton.setOnClickListener(this);
        ReportService.reportEvent("whatsnew_show");
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                ReportService.reportEvent("whatsnew_back");
            }
            return false;
        });
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops the endless pulse, and clearing the field makes a second call do
        // nothing.
        if (grantAnimator != null) {
            grantAnimator.cancel();
            grantAnimator = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs after super.onStart, when the dialog window exists. The window gets the
        // color_f7f7f7 background and is stretched to fill the screen in both directions, anchored
        // at the bottom.
        Window window = getDialog().getWindow();
        ColorDrawable transparent = new ColorDrawable(getResources().getColor(R.color.color_f7f7f7));
        window.setBackgroundDrawable(transparent);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // Skip dismisses through getDialog() and then reports the skip event. The other case
            // starts StickerModuleActivity with no extras before dismissing.
            case R.id.recommend_dialog_dismiss:
                getDialog().dismiss();
                ReportService.reportEvent("whatsnew_skip_click");
                break;
            case R.id.recommend_dialog_experice:
                startActivity(new Intent(getActivity(), StickerModuleActivity.class));
                ReportService.reportEvent("whatsnew_btn_click");
                getDialog().dismiss();
                break;
            default:
                break;
        }
    }
}
