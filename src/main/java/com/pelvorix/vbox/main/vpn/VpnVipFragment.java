/*
 * Presents a three-plan subscription screen and drives purchases through a BillingManager wrapper
 * over the Play Billing library, with Google Sign-In required before buying. onCreateView picks
 * product ids from the CMS test group, binds views with fixed price texts, then connects billing.
 * The BillingCallback later replaces those texts with store details, restores an existing
 * subscription once setup finishes, and switches to the subscribed layout after a purchase. The id
 * that gets bought is read back from the card's sku text view, so those views, sku1..sku3 and
 * selectedPlan must stay consistent. A stored "personEmail" preference decides whether a click
 * signs in first or buys directly, and the "VPNSUBSUCCESS" flag carries the subscribed state
 * across resumes.
 */
package com.pelvorix.vbox.main.vpn;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.analytics.FirebaseTracker;
import com.pelvorix.vbox.main.billing.BillingListener;
import com.pelvorix.vbox.main.billing.BillingManager;
import com.pelvorix.vbox.main.cms.CmsVpnConfig;
import com.pelvorix.vbox.main.cms.PriceConfigManager;
import com.pelvorix.vbox.main.home.control.RequestControlManager;
import com.pelvorix.vbox.main.util.DialogUtils;
import com.pelvorix.vbox.main.util.PrefsManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.bellevo.ui.statistics.ReportService;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  VpnVip 页面的展示
 */
public class VpnVipFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle keys written by newInstance and read back in onCreate into firstArg and secondArg.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Log tag for EsLog calls in this class; logBilling uses its own fixed tag instead.
     */
    private static String TAG = "VpnVipFragment";
    /**
     * gp bind request code
     */
    private static final int REQ_SIGN_IN = 9001;
    /**
     * Container of the three plan cards; markSubscribed hides it together with the subscribe
     * button and shows subscribedLayout in their place.
     */
    private LinearLayout packageLayout, subscribedLayout;
    private String firstArg;
    private String secondArg;
    private TextView restoreGpSubView, gpNotSupportedView, ruleView;
    private LinearLayout planOneLayout, planTwoLayout, planThreeLayout;
    private TextView plan1NameView, plan2NameView, plan3NameView;
    private TextView plan1PriceView, plan2PriceView, plan3PriceView;
    private TextView plan1DiscountView, plan2DiscountView, plan3DiscountView;
    /**
     * Hold each card's product id; purchaseSelectedSku and the button and rule text helpers read
     * the id from here rather than from sku1..sku3, so whatever bindPlanDetails writes here is
     * what gets bought.
     */
    private TextView plan1SkuView, plan2SkuView, plan3SkuView;
    private ImageView plan1Badge, plan2Badge, plan3Badge;
    private Button subscribeButton;
    /**
     * Assigned in startBillingSetup from onCreateView; onDestroy disconnects it without a null
     * check, so it relies on the view having been created.
     */
    private BillingManager billingManager;
    /**
     * selected sub package: 0, 1 or 2 for the first, second and third plan. default 1
     */
    private int selectedPlan = 1;
    /**
     * Created in bindViews only when no email is stored at that moment; startGoogleSignIn uses it
     * without a null check.
     */
    private GoogleSignInClient signInClient;
    /**
     * Endless scale pulse on the subscribe button, started in bindViews, cancelled in onPause and
     * started again in onResume.
     */
    private ValueAnimator pulseAnimator;
    /**
     * Set false by onFail for error 3 and back to true for any other failure; while false,
     * subscribe attempts show a toast instead of launching billing.
     */
    private boolean gpSupported = true;
    /**
     * Set right after the retention dialog is opened from an EventBus request; dismissing that
     * dialog clears it and finishes the host activity.
     */
    private boolean showRemainPending = false;
    /**
     * Set by purchaseSelectedSku and cleared only in onFail's error-1 branch; it gates the success
     * and failure status reports so they go out only once a purchase has been launched from this
     * screen.
     */
    private boolean purchasing = false;
    /**
     * Set on a subscribe click and never reset here, so every later onResume reports that the
     * subscription screen was shown.
     */
    private boolean subscribeClicked = false;
    /**
     * Product ids for the three cards, chosen in onCreateView; they also serve as the preference
     * keys under which product JSON is cached for onResume.
     */
    private String sku1, sku2, sku3;
    /**
     * Price config for the current test group; its discount fields feed the "% OFF" labels in
     * bindViews.
     */
    private PriceConfigManager.PriceInfo priceConfig;

    /**
     * Runs after onCreateView has assigned sku1..sku3, because they are handed to
     * BillingManager.setSkus before init and connect; the BillingCallback registered here receives
     * the billing events handled further down.
     */
    private void startBillingSetup() {
        //debug status log for print log or not
        BillingManager.setDebugMode(true);
        //set  productList
        BillingManager.setSkus(null, new String[]{sku1, sku2, sku3});
        //is set test mode
        BillingManager.setAutoAcknowledge(true);
        //init and conn
        billingManager = BillingManager.getInstance()
                .init(getActivity(), new BillingCallback())
                .connect(getActivity());
    }

    /**
     * bind planPrice
     */
    private void bindPlanPrices() {
        // Writes sku1..sku3 into the sku views and fixed names and prices per test group; these
        // texts stand until appendSkuDetails or applyProductJson overwrite them. onFail calls this
        // again for error 3, which also resets the sku views to sku1..sku3.
        String cmsTest = CmsVpnConfig.getVpnTestGroup();
        plan1SkuView.setText(sku1);
        plan2SkuView.setText(sku2);
        plan3SkuView.setText(sku3);
        // Group A and any unknown group offer 1 month, 6 months and 1 year, while group B offers 3
        // months as the middle plan; unknown groups fall into the last branch with lower prices,
        // e.g. US$1.99 instead of US$2.99 for one month.
        if (cmsTest.equals("A")) {
            plan1NameView.setText("1" + getResources().getString(R.string.vpn_vip_month));
            plan2NameView.setText("6" + getResources().getString(R.string.vpn_vip_month));
            plan3NameView.setText("1" + getResources().getString(R.string.vpn_vip_year));
            plan1PriceView.setText("US$2.99");
            plan2PriceView.setText("US$15.99");
            plan3PriceView.setText("US$25.99");
        } else if (cmsTest.equals("B")) {
            plan1NameView.setText("1" + getResources().getString(R.string.vpn_vip_month));
            plan2NameView.setText("3" + getResources().getString(R.string.vpn_vip_month));
            plan3NameView.setText("1" + getResources().getString(R.string.vpn_vip_year));
            plan1PriceView.setText("US$2.99");
            plan2PriceView.setText("US$6.99");
            plan3PriceView.setText("US$25.99");
        } else {
            plan1NameView.setText("1" + getResources().getString(R.string.vpn_vip_month));
            plan2NameView.setText("6" + getResources().getString(R.string.vpn_vip_month));
            plan3NameView.setText("1" + getResources().getString(R.string.vpn_vip_year));
            plan1PriceView.setText("US$1.99");
            plan2PriceView.setText("US$9.99");
            plan3PriceView.setText("US$12.99");
        }
    }

    /**
     * Retention dialog opened after a failed purchase, for error 1 in onFail, or on an EventBus
     * "showremain" request. Confirming repeats the subscribe-click logic (sign in when no email,
     * toast when unsupported, otherwise buy).
     */
    private void showSubscriptionDialog() {
        DialogUtils.getInstance().showRetainDialog(getActivity(), getResources().getString(R.string.vip_sub_banner3), new DialogUtils.EmptyDialogCallback() {
            @Override
            public void onConfirm() {
                // sign in first when no email is bound
                if (TextUtils.isEmpty(PrefsManager.getInstance().getString("personEmail"))) {
                    startGoogleSignIn();
                } else {
                    if (!gpSupported) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.device_not_support_gp_subscription), Toast.LENGTH_SHORT).show();
                    } else {
                        purchaseSelectedSku();
                    }
                }
            }

            @Override
            public void onDismiss2() {
                // Only the EventBus path sets showRemainPending, so dismissing a dialog opened
                // after a failure keeps the screen open.
                if (showRemainPending) {
                    showRemainPending = false;
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * startGoogleSignIn
     */
    private void startGoogleSignIn() {
        // Depends on signInClient from bindViews; the result comes back through onActivityResult
        // under REQ_SIGN_IN.
        startActivityForResult(signInClient.getSignInIntent(), REQ_SIGN_IN);
    }

    /**
     * vip subs success；
     */
    private void markSubscribed() {
        // Persisting the flag lets onResume show the subscribed layout on later visits without a
        // billing query; checkSubscriptionStatus clears it when the store reports zero
        // subscriptions.
        PrefsManager.getInstance().putBoolean("VPNSUBSUCCESS", true);
        subscribedLayout.setVisibility(View.VISIBLE);
        subscribeButton.setVisibility(View.GONE);
        packageLayout.setVisibility(View.GONE);
    }

    /**
     * setBackgroud for select package
     */
    private void updateSelectedPlanStyles() {
        // Exactly one card gets the gold background, the highlighted price colour and the selected
        // badge, while the other two are reset. That way switching plans never leaves two cards
        // highlighted. Value 0 picks the first card, 1 the second, and any other value the third.
        if (selectedPlan == 0) {
            // this is select one month
            planOneLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_vip_glod));
            plan1PriceView.setTextColor(getActivity().getResources().getColor(R.color.vip_buy_price));
            plan1DiscountView.setTextColor(getActivity().getResources().getColor(R.color.color_white));
            plan1DiscountView.setBackground(getActivity().getResources().getDrawable(R.mipmap.vipselect));
            plan1Badge.setBackground(getActivity().getResources().getDrawable(R.mipmap.vipbtselect));
            planTwoLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_vip));
            plan2PriceView.setTextColor(getActivity().getResources().getColor(R.color.vip_buy_price_black));
            plan2DiscountView.setTextColor(getActivity().getResources().getColor(R.color.color_white));
            plan2DiscountView.setBackground(getResources().getDrawable(R.mipmap.vipunselect));
            plan2Badge.setBackground(getActivity().getResources().getDrawable(R.mipmap.vipbtunselect));
            planThreeLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_vip));
            plan3PriceView.setTextColor(getActivity().getResources().getColor(R.color.vip_buy_price_black));
            plan3DiscountView.setTextColor(getActivity().getResources().getColor(R.color.color_white));
            plan3DiscountView.setBackground(getResources().getDrawable(R.mipmap.vipunselect));
            plan3Badge.setBackground(getActivity().getResources().getDrawable(R.mipmap.vipbtunselect));

        } else if (selectedPlan == 1) {
            // second plan selected
            planTwoLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_vip_glod));
            plan2PriceView.setTextColor(getActivity().getResources().getColor(R.color.vip_buy_price));
            plan2DiscountView.setTextColor(getActivity().getResources().getColor(R.color.color_white));
            plan2DiscountView.setBackground(getResources().getDrawable(R.mipmap.vipselect));
            plan2Badge.setBackground(getActivity().getResources().getDrawable(R.mipmap.vipbtselect));
            planOneLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_vip));
            plan1PriceView.setTextColor(getActivity().getResources().getColor(R.color.vip_buy_price_black));
            plan1DiscountView.setTextColor(getActivity().getResources().getColor(R.color.color_white));
            plan1DiscountView.setBackground(getResources().getDrawable(R.mipmap.vipunselect));
            plan1Badge.setBackground(getActivity().getResources().getDrawable(R.mipmap.vipbtunselect));
            planThreeLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_vip));
            plan3PriceView.setTextColor(getActivity().getResources().getColor(R.color.vip_buy_price_black));
            plan3DiscountView.setTextColor(getActivity().getResources().getColor(R.color.color_white));
            plan3DiscountView.setBackground(getResources().getDrawable(R.mipmap.vipunselect));
            plan3Badge.setBackground(getActivity().getResources().getDrawable(R.mipmap.vipbtunselect));
        } else {
            // one year option
            planThreeLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_vip_glod));
            plan3PriceView.setTextColor(getActivity().getResources().getColor(R.color.vip_buy_price));
            plan3DiscountView.setTextColor(getActivity().getResources().getColor(R.color.color_white));
            plan3DiscountView.setBackground(getResources().getDrawable(R.mipmap.vipselect));
            plan3Badge.setBackground(getActivity().getResources().getDrawable(R.mipmap.vipbtselect));
            planTwoLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_vip));
            plan2PriceView.setTextColor(getActivity().getResources().getColor(R.color.vip_buy_price_black));
            plan2DiscountView.setTextColor(getActivity().getResources().getColor(R.color.color_white));
            plan2DiscountView.setBackground(getResources().getDrawable(R.mipmap.vipunselect));
            plan2Badge.setBackground(getActivity().getResources().getDrawable(R.mipmap.vipbtunselect));
            planOneLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_vip));
            plan1PriceView.setTextColor(getActivity().getResources().getColor(R.color.vip_buy_price_black));
            plan1DiscountView.setTextColor(getActivity().getResources().getColor(R.color.color_white));
            plan1DiscountView.setBackground(getResources().getDrawable(R.mipmap.vipunselect));
            plan1Badge.setBackground(getActivity().getResources().getDrawable(R.mipmap.vipbtunselect));
        }
        // Both helpers index into the digits of a resource text and can throw when it has too few;
        // the empty catch keeps a card tap from crashing. If the first helper throws, the rule
        // text is not updated either.
        try {
            setSubscribeButtonText(getActivity().getResources().getString(R.string.vpn_vip_free_7_day));
            setRuleText(getActivity().getResources().getString(R.string.rule3));
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the sign-in request is handled; getSignedInAccountFromIntent turns the result
        // intent into a task whose outcome handleSignInResult inspects.
        if (requestCode == REQ_SIGN_IN) {
            Task<GoogleSignInAccount> signInTask = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(signInTask);
        }
    }

    @Override
    public void onClick(View v) {
        // Restore re-queries purchases with a toast, the subscribe button records and reports the
        // click before signing in or buying, and the three cards only change selectedPlan and
        // restyle.
        switch (v.getId()) {
            case R.id.restory_gpsub:
                checkSubscriptionStatus(true);
                ReportService.reportEvent("VPNVIP_RESTOR_SUB");
                break;
            case R.id.btn_subs:
                subscribeClicked = true;
                ReportService.reportEvent("vpn_free_click");
                FirebaseTracker.getInstance().logEvent("vpn_free_click");
                // No stored email means sign-in comes first; saveSignedInAccount then launches the
                // purchase itself, so the user does not have to tap again.
                if (TextUtils.isEmpty(PrefsManager.getInstance().getString("personEmail"))) {
                    startGoogleSignIn();
                } else {
                    if (!gpSupported) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.device_not_support_gp_subscription), Toast.LENGTH_SHORT).show();
                    } else {
                        purchaseSelectedSku();
                    }
                }
                break;
            case R.id.package1:
                selectedPlan = 0;
                updateSelectedPlanStyles();
                break;
            case R.id.package2:
                selectedPlan = 1;
                updateSelectedPlanStyles();
                break;
            case R.id.package3:
                selectedPlan = 2;
                updateSelectedPlanStyles();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the two strings that newInstance packed into the arguments bundle.
        if (getArguments() != null) {
            firstArg = getArguments().getString(ARG_PARAM1);
            secondArg = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View inflate = inflater.inflate(R.layout.fragment_vpn_vip, container, false);
        // The test group selects both the price config and the fallback ids. Each null productId
        // falls back to that group's AppConstants value. For example, group B with productId2 null
        // gets BASIC_QUARTER_SKU as sku2.
        String cmsTest = CmsVpnConfig.getVpnTestGroup();
        priceConfig = CmsVpnConfig.getPriceInfo(cmsTest);
        // Registered here and unregistered in onDestroy, so onShowRemainEvent can run for as long
        // as the fragment exists.
        EventBus.getDefault().register(this);
        if (cmsTest.equals("A")) {
            sku1 = priceConfig.productId1 == null ? AppConstants.MONTHLY_SKU_01 : priceConfig.productId1;
            sku2 = priceConfig.productId2 == null ? AppConstants.QUARTERLY_SKU_03 : priceConfig.productId2;
            sku3 = priceConfig.productId3 == null ? AppConstants.YEARLY_SKU_01 : priceConfig.productId3;
        } else if (cmsTest.equals("B")) {
            sku1 = priceConfig.productId1 == null ? AppConstants.BASIC_MONTH_SKU : priceConfig.productId1;
            sku2 = priceConfig.productId2 == null ? AppConstants.BASIC_QUARTER_SKU : priceConfig.productId2;
            sku3 = priceConfig.productId3 == null ? AppConstants.BASIC_YEAR_SKU : priceConfig.productId3;
        } else {
            sku1 = priceConfig.productId1 == null ? AppConstants.PREMIUM_MONTH_SKU : priceConfig.productId1;
            sku2 = priceConfig.productId2 == null ? AppConstants.PREMIUM_HALF_YEAR_SKU : priceConfig.productId2;
            sku3 = priceConfig.productId3 == null ? AppConstants.PREMIUM_YEAR_SKU : priceConfig.productId3;
        }
        EsLog.d(TAG, sku1 + "   " + sku2 + "  " + sku3 + "currentCmsPriceTest===" + cmsTest);
        // bindViews must run before startBillingSetup because billing callbacks write into the
        // views it looks up.
        bindViews(inflate);
        startBillingSetup();
        return inflate;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disconnects this fragment's connection and releases the BillingManager singleton, so a
        // new fragment gets a freshly initialised instance.
        billingManager.disconnect(getActivity());
        BillingManager.release();
        EventBus.getDefault().unregister(this);
        if (pulseAnimator != null) {
            pulseAnimator = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the pulse while the fragment is paused; onResume restarts it.
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (subscribeClicked) {
            ReportService.reportEvent("vpn_subscription_show");
            FirebaseTracker.getInstance().logEvent("vpn_subscription_show");
        }
        // A stored success flag switches straight to the subscribed layout. Otherwise, any product
        // JSON cached under each sku key replaces that card's fixed texts.
        if (PrefsManager.getInstance().getBoolean("VPNSUBSUCCESS", false)) {
            markSubscribed();
        } else {
            // The keys are the product ids themselves; an empty value is skipped by
            // applyProductJson.
            String s1 = PrefsManager.getInstance().getString(sku1);
            String s2 = PrefsManager.getInstance().getString(sku2);
            String s3 = PrefsManager.getInstance().getString(sku3);
            applyProductJson(s1, sku1);
            applyProductJson(s2, sku2);
            applyProductJson(s3, sku3);
        }
        if (pulseAnimator != null) {
            pulseAnimator.start();
        }
    }

    /**
     * Builds the subscribe button label for the selected card from the last character of its
     * product id. A non-digit ending or an empty id leaves the button text unchanged.
     */
    private void setSubscribeButtonText(String rule) {
        String currentPlan = "";
        if (selectedPlan == 0) {
            currentPlan = plan1SkuView.getText().toString();
        } else if (selectedPlan == 1) {
            currentPlan = plan2SkuView.getText().toString();
        } else if (selectedPlan == 2) {
            currentPlan = plan3SkuView.getText().toString();
        }
        if (!TextUtils.isEmpty(currentPlan)) {
            String lastChar = currentPlan.substring(currentPlan.length() - 1);
            if (isNumeric(lastChar)) {
                // Strips every non-digit from the label and takes the first remaining digit, then
                // String.replace swaps every occurrence of that digit. For a label such as "Try 7
                // days" and an id ending in "3", the digits are "7" and the result is "Try 3
                // days". A label without digits throws at charAt(0).
                String day = Pattern.compile("\\D").matcher(rule).replaceAll("").trim().charAt(0) + "";
                rule = rule.replace(day, lastChar);
                subscribeButton.setText(rule);
            }
        }
    }

    /**
     * Same selection as setSubscribeButtonText but for the rule text. A digit ending swaps it in,
     * while a non-digit ending or an empty id falls back to the rule3 resource formatted with "7".
     */
    private void setRuleText(String rule) {
        String currentPlan = "";
        if (selectedPlan == 0) {
            currentPlan = plan1SkuView.getText().toString();
        } else if (selectedPlan == 1) {
            currentPlan = plan2SkuView.getText().toString();
        } else if (selectedPlan == 2) {
            currentPlan = plan3SkuView.getText().toString();
        }
        if (!TextUtils.isEmpty(currentPlan)) {
            String lastChar = currentPlan.substring(currentPlan.length() - 1);
            if (isNumeric(lastChar)) {
                // Uses the second digit of the label's digits-only form. For example, digits "17"
                // and an id ending in "5" replace every '7' with '5'. Fewer than two digits throws
                // at charAt(1).
                String day = Pattern.compile("\\D").matcher(rule).replaceAll("").trim().charAt(1) + "";
                rule = rule.replace(day, lastChar);
                ruleView.setText(rule);
            } else {
                // The fallback ignores the passed rule and formats the rule3 resource directly.
                rule = String.format(getString(R.string.rule3), "7");
                ruleView.setText(rule);
            }
        } else {
            rule = String.format(getString(R.string.rule3), "7");
            ruleView.setText(rule);
        }
    }

    /**
     * tip bind google account
     */
    private void showNoBindDialog(String text) {
        // Reports that the no-bind dialog was shown, with source "vpnvip". Confirming reports the
        // click and starts sign-in again, so a failed sign-in can loop back here.
        try {
            JSONObject env = new JSONObject();
            env.put("source", "vpnvip");
            ReportService.reportEvent("allsub_no_bindgp_dialog", env);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DialogUtils.getInstance().showBdGpDialog(getActivity(), text, new DialogUtils.EmptyDialogCallback() {
            @Override
            public void onConfirm() {
                try {
                    JSONObject env = new JSONObject();
                    env.put("source", "vpnvip");
                    ReportService.reportEvent("allsub_no_bindgp_dialog_click", env);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startGoogleSignIn();
            }
        });
    }

    /**
     * purchase the selected sku
     */
    private void purchaseSelectedSku() {
        // Sets purchasing before launching so the billing callbacks attribute their status reports
        // to this attempt. The id comes from the selected card's sku view, not from sku1..sku3.
        purchasing = true;
        String selectedSku = "";
        if (selectedPlan == 0) {
            selectedSku = plan1SkuView.getText().toString();
        } else if (selectedPlan == 1) {
            selectedSku = plan2SkuView.getText().toString();
        } else if (selectedPlan == 2) {
            selectedSku = plan3SkuView.getText().toString();
        }
        this.billingManager.launchSubscription(getActivity(), selectedSku);
    }

    private void reportBindResult(String res, String content) {
        // Reports the sign-in outcome: "succ" with an empty message, or "error" with the
        // ApiException status code from handleSignInResult.
        JSONObject env = new JSONObject();
        try {
            env.put("res", res);
            env.put("msg", content);
            ReportService.reportEvent("vpn_get_vipsub_gp_bind_res", env);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void logBilling(String templ) {
        // All billing diagnostics on this screen go through this fixed tag, separate from TAG.
        EsLog.d("googlebingggg", templ);
    }

    /**
     * Stores both parameters in the arguments bundle, which Android keeps across fragment
     * recreation; onCreate reads them back.
     */
    public static VpnVipFragment newInstance(String param1, String param2) {
        VpnVipFragment fragment = new VpnVipFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * init bindview
     */
    private void bindViews(View rootView) {
        // Looks up every view and routes clicks to this fragment's onClick. It then does the side
        // work the rest of the class relies on: discount labels, the sign-in client, the pulse
        // animation and the fixed prices.
        planOneLayout = rootView.findViewById(R.id.package1);
        planTwoLayout = rootView.findViewById(R.id.package2);
        planThreeLayout = rootView.findViewById(R.id.package3);

        plan1NameView = rootView.findViewById(R.id.name1);
        plan2NameView = rootView.findViewById(R.id.name2);
        plan3NameView = rootView.findViewById(R.id.name3);

        plan1PriceView = rootView.findViewById(R.id.money1);
        plan2PriceView = rootView.findViewById(R.id.money2);
        plan3PriceView = rootView.findViewById(R.id.money3);

        plan1DiscountView = rootView.findViewById(R.id.title1);
        plan2DiscountView = rootView.findViewById(R.id.title2);
        plan3DiscountView = rootView.findViewById(R.id.title3);
        // Discount labels come straight from the config, e.g. discount1 of 20 shows "20% OFF".
        if (priceConfig != null) {
            plan1DiscountView.setText(priceConfig.discount1 + "% OFF");
            plan2DiscountView.setText(priceConfig.discount2 + "% OFF");
            plan3DiscountView.setText(priceConfig.discount3 + "% OFF");
        }
        plan1SkuView = rootView.findViewById(R.id.prodId1);
        plan2SkuView = rootView.findViewById(R.id.prodId2);
        plan3SkuView = rootView.findViewById(R.id.prodId3);

        plan1Badge = rootView.findViewById(R.id.image_status1);
        plan2Badge = rootView.findViewById(R.id.image_status2);
        plan3Badge = rootView.findViewById(R.id.image_status3);
        subscribeButton = rootView.findViewById(R.id.btn_subs);
        packageLayout = rootView.findViewById(R.id.package_ly);
        subscribedLayout = rootView.findViewById(R.id.subs_success);

        gpNotSupportedView = rootView.findViewById(R.id.gp_nosupport);
        restoreGpSubView = rootView.findViewById(R.id.restory_gpsub);
        ruleView = rootView.findViewById(R.id.rule2);
        planOneLayout.setOnClickListener(this);
        planTwoLayout.setOnClickListener(this);
        planThreeLayout.setOnClickListener(this);
        subscribeButton.setOnClickListener(this);
        restoreGpSubView.setOnClickListener(this);


        // The sign-in client is only built if no email is stored at this point, and
        // startGoogleSignIn depends on it.
        if (TextUtils.isEmpty(PrefsManager.getInstance().getString("personEmail"))) {
            createSignInClient(getActivity());
        }

        // Keyframes 1.0, 1.2, 1.0, 1.1, 1.0 over 1500 ms, repeated without end, give the button a
        // double pulse in both axes.
        pulseAnimator = ValueAnimator.ofFloat(1.0f, 1.2f, 1.0f, 1.1f, 1.0f).setDuration(1500);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                subscribeButton.setScaleX(value);
                subscribeButton.setScaleY(value);
            }
        });
        pulseAnimator.start();
        bindPlanPrices();
    }

    /**
     * "[0-9]*" with matches() accepts only digits, including the empty string; callers pass a
     * single character, so it works as a digit test.
     */
    private boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * report all subscription status
     */
    private void reportAllSubStatus(String res, String msg, String state) {
        // Sent with AppConstants.VPN_VIP_KEY as source; state is concatenated with "", so a null
        // state is reported as "null".
        JSONObject env = new JSONObject();
        try {
            env.put("res", res);
            env.put("msg", msg);
            env.put("state", state + "");
            env.put("source", AppConstants.VPN_VIP_KEY);
            ReportService.reportEvent("all_sub_statue", env);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // shows the subscription dialog when requested through EventBus
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowRemainEvent(String str) {
        // Any other string posted on the default bus is ignored. The flag is set right after the
        // dialog opens, before the user can dismiss it, so onDismiss2 sees it.
        if (str.equals("showremain")) {
            showSubscriptionDialog();
            showRemainPending = true;
        }
    }

    /**
     * purchaseupdate response
     */
    private class BillingCallback extends BillingListener {

        /**
         * Only a successful query of type "subs" with a non-empty list updates the cards.
         * appendSkuDetails does the matching and also fills the log text.
         */
        @Override
        public void onQuerySkuDetails(String skuType, List<SkuDetails> skuDetailsList, boolean status) {
            if (!status) {
                return;
            }
            StringBuffer strBuf = new StringBuffer();
            strBuf.append("查询商品信息成功" + skuType + ":\n");
            if (skuType == "subs") {
                //get price
                if (skuDetailsList.size() > 0) {
                    appendSkuDetails(skuDetailsList, strBuf);
                    logBilling(strBuf.toString());
                }
            }
        }

        @Override
        public void onSetupFinished(boolean status) {
            // Once setup completes, purchases are checked without a toast, so a returning
            // subscriber lands on the subscribed layout without tapping restore.
            logBilling("内购服务初始化完成");
            checkSubscriptionStatus(false);
        }

        @Override
        public boolean onUnhandledPurchase(String src, Purchase purchase, boolean status) {
            // Unhandled purchases are only logged with their readable state name, and the method
            // returns true without further action.
            StringBuffer strBuf = new StringBuffer()
                    .append("检测到未处理的订单" + src + ": "
                            + purchase.getSku()
                            + purchaseStateName(purchase.getPurchaseState()));
            logBilling(strBuf.toString());
            return true;
        }

        @Override
        public boolean onPurchaseResult(Purchase purchase, boolean status) {
            // A PURCHASED result switches to the subscribed state whether or not this screen
            // launched the purchase. The success report additionally needs a stored email and
            // purchasing set. Any other state reopens the retention dialog.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                markSubscribed();
                EsLog.d(TAG, "SUCCESS", purchase.getSku() + purchase.getPurchaseState());
                if (!TextUtils.isEmpty(PrefsManager.getInstance().getString("personEmail"))) {
                    if (purchasing) {
                        reportAllSubStatus("success", purchase.getSku(), purchase.getPurchaseState() + "");
                        FirebaseTracker.getInstance().logEvent("vpn_vip_sub_succ");
                    }
                }
            } else {
                EsLog.d(TAG, "fasil", purchase.getPurchaseState());
                showSubscriptionDialog();
            }
            return true;
        }

        @Override
        public void onAcknowledged(boolean status) {
            // After acknowledgement, the subscription is registered with the server through
            // RequestControlManager.
            logBilling("确认购买商品成功");
            RequestControlManager.getInstance().subscribeWithServer(getActivity());
        }

        @Override
        public void onFail(BillingManager.BillingResponseCode responseCode, int error, boolean status) {
            logBilling("操作失败:tag=" + ",responseCode=" + responseCode.name() + "   " + error);
            // Error 3 re-binds the fixed prices and sku views and blocks further purchase launches
            // from clicks and dialogs; any other code re-enables them.
            if (3 == error) {
                bindPlanPrices();
                gpSupported = false;
            } else {
                gpSupported = true;
            }
            if (!TextUtils.isEmpty(PrefsManager.getInstance().getString("personEmail"))) {
                if (purchasing)
                    reportAllSubStatus("fail", "" + error, "");
            }
            // Only error 1, and only while a purchase is in progress, reopens the retention dialog
            // and clears purchasing. Other failures leave it set, so their later results are still
            // reported. The generic failure report below is sent for every failure.
            if (purchasing) {
                if (error == 1) {
                    showSubscriptionDialog();
                    purchasing = false;
                }
            }
            reportSubscriptionResult("fail", "" + error, "");
        }

        @Override
        public void onError(BillingManager.BillingResponseCode responseCode, boolean status) {
            // Errors are only logged; gpSupported and purchasing stay as they are.
            logBilling("发生错误:tag=" + responseCode.name());
        }
    }

    /**
     * Matches each returned detail's sku against sku1..sku3 and gives that card the description as
     * its name, the store price and the id. Ids matching none of them are only logged. For
     * example, details for sku2 overwrite the middle card's name and price texts.
     */
    private void appendSkuDetails(List<SkuDetails> detailsList, StringBuffer strBuf) {
        for (int i = 0; i < detailsList.size(); i++) {
            //下面是查询到的商品信息
            SkuDetails item = detailsList.get(i);
            String title = item.getDescription();
            String price = item.getPrice();
            String sku = item.getSku();
            if (!TextUtils.isEmpty(sku)) {
                if (sku.equals(sku1)) {
                    bindPlanDetails(plan1NameView, plan1PriceView, plan1SkuView, title, price, sku);
                } else if (sku.equals(sku2)) {
                    bindPlanDetails(plan2NameView, plan2PriceView, plan2SkuView, title, price, sku);
                } else if (sku.equals(sku3)) {
                    bindPlanDetails(plan3NameView, plan3PriceView, plan3SkuView, title, price, sku);
                }
            }
            // Logs one "sku , price" line per item, with newlines between items but none after the
            // last.
            strBuf.append(String.format(Locale.getDefault(), "%s , %s", item.getSku(), item.getPrice(), item.getDescription()));
            if (i != detailsList.size() - 1) {
                strBuf.append("\n");
            }
        }
    }

    /**
     * Shared writer for a card's three texts; the sku view it fills is the id purchaseSelectedSku
     * later buys.
     */
    private void bindPlanDetails(TextView nameView, TextView priceView, TextView skuView, String name, String price, String productId) {
        nameView.setText(name);
        priceView.setText(price);
        skuView.setText(productId);
    }

    /**
     * Parses cached product JSON and binds its description, price and productId to the card whose
     * id equals the key it was cached under. An empty cache returns early, and malformed JSON is
     * printed and skipped. optString yields "" for absent fields, so such a field blanks its view.
     */
    private void applyProductJson(String json, String sku) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jobj = new JSONObject(json);
            String productId = jobj.optString("productId");
            String type = jobj.optString("type");
            String price = jobj.optString("price");
            String description = jobj.optString("description");
            if (sku.equals(sku1)) {
                bindPlanDetails(plan1NameView, plan1PriceView, plan1SkuView, description, price, productId);
            } else if (sku.equals(sku2)) {
                bindPlanDetails(plan2NameView, plan2PriceView, plan2SkuView, description, price, productId);
            } else if (sku.equals(sku3)) {
                bindPlanDetails(plan3NameView, plan3PriceView, plan3SkuView, description, price, productId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * report subscribe result
     */
    private void reportSubscriptionResult(String s, String e, String s1) {
        // Sends "vpn_subscription_res"; onFail calls this for each failure with res "fail" and the
        // error code as msg.
        JSONObject env = new JSONObject();
        try {
            env.put("res", s);
            env.put("msg", e);
            env.put("state", s1 + "");
            ReportService.reportEvent("vpn_subscription_res", env);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * show the gp subs status
     */
    private void checkSubscriptionStatus(boolean showToast) {
        // A purchase count of 0 clears the stored subscribed flag. A count of -1 is logged as a
        // failed query and leaves the flag untouched, and any other count marks the screen
        // subscribed. Toasts appear only when showToast is true, as from the restore button.
        int subscriptionNum = billingManager.queryPurchases(getActivity()).size();
        String content = "";
        if (subscriptionNum == 0) {
            PrefsManager.getInstance().putBoolean("VPNSUBSUCCESS", false);
            if (showToast) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_found_vipmsg), Toast.LENGTH_SHORT).show();
            }
            content += "有效订阅数:0(无有效订阅)";
        } else if (subscriptionNum == -1) {
            if (showToast) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_found_vipmsg), Toast.LENGTH_SHORT).show();
            }
            content += "有效订阅数:-1(查询失败)";
        } else {
            markSubscribed();
            if (showToast) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.found_vipmsg), Toast.LENGTH_SHORT).show();
            }
            content += "有效订阅数:" + subscriptionNum + "(具备有效订阅)";
        }
        logBilling(content);
    }

    /**
     * Adds the email scope to default sign-in so saveSignedInAccount receives an email to store
     * and bind.
     */
    private void createSignInClient(Activity activity) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        signInClient = GoogleSignIn.getClient(activity, gso);
    }

    /**
     * Success hands the account to saveSignedInAccount. An ApiException instead reports its status
     * code, shows a toast and offers the bind dialog again.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        GoogleSignInAccount account = null;
        try {
            account = completedTask.getResult(ApiException.class);
            saveSignedInAccount(account);
        } catch (ApiException ex) {
            reportBindResult("error", "" + ex.getStatusCode());
            Toast.makeText(getActivity(), getResources().getString(R.string.gp_bind_exception), Toast.LENGTH_SHORT).show();
            EsLog.d("gggggggoooo", "signInResult:failed code=" + ex.getStatusCode());
            showNoBindDialog(getActivity().getResources().getString(R.string.bind_gp_tip));
        }
    }

    /**
     * A null account does nothing. Otherwise the purchase is launched first and the profile fields
     * are stored afterwards. The stored "personEmail" lets later clicks skip sign-in, and a
     * non-empty email is also bound on the server. The photo is saved only when present and
     * non-empty.
     */
    private void saveSignedInAccount(GoogleSignInAccount acct) {
        if (acct == null) {
            return;
        }
        reportBindResult("succ", "");
        purchaseSelectedSku();

        String personName = acct.getDisplayName();
        String personGivenName = acct.getGivenName();
        String personFamilyName = acct.getFamilyName();
        String personEmail = acct.getEmail();
        String personId = acct.getId();
        Uri personPhoto = acct.getPhotoUrl();

        PrefsManager.getInstance().putString("personName", personName);
        PrefsManager.getInstance().putString("personGivenName", personGivenName);
        PrefsManager.getInstance().putString("personFamilyName", personFamilyName);
        PrefsManager.getInstance().putString("personEmail", personEmail);
        PrefsManager.getInstance().putString("personId", personId);
        if (personPhoto != null && !TextUtils.isEmpty(personPhoto.toString())) {
            PrefsManager.getInstance().putString("personPhoto", personPhoto.toString());
        }
        if (!TextUtils.isEmpty(personEmail)) {
            RequestControlManager.getInstance().bindGoogleAccount(getActivity(), personEmail);
        }
    }

    /**
     * Turns a purchase state into a readable name for logs; values outside the three known states
     * get a fallback label.
     */
    private String purchaseStateName(int state) {
        String name;
        switch (state) {
            case Purchase.PurchaseState.PURCHASED:
                name = "PURCHASED";
                break;
            case Purchase.PurchaseState.PENDING:
                name = "PENDING";
                break;
            case Purchase.PurchaseState.UNSPECIFIED_STATE:
                name = "UNSPECIFIED_STATE";
                break;
            default:
                name = "未知状态";
                break;
        }
        return name;
    }
}
