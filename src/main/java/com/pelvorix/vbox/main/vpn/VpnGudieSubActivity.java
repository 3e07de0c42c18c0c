/*
 * Shows a discounted VPN subscription offer with a countdown and sells it through Google Play
 * billing, and requires a bound Google account before a purchase. onCreate binds the views.
 * initPricing then picks the product id and discount text, starts the countdown while the offer
 * window is open, and connects BillingManager with a PurchaseListener. A sign-in client is built
 * only when no email is stored. The subscribe button either opens the bind dialog, which leads
 * through sign-in and onActivityResult to onSignedIn, or launches the purchase directly.
 * PurchaseListener callbacks fill in prices and flag unavailable billing; on a completed purchase
 * they set the VPNSUBSUCCESS preference and close the screen.
 */
package com.pelvorix.vbox.main.vpn;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.billing.BillingListener;
import com.pelvorix.vbox.main.billing.BillingManager;
import com.pelvorix.vbox.main.cms.CmsVpnConfig;
import com.pelvorix.vbox.main.cms.PriceConfigManager;
import com.pelvorix.vbox.main.home.control.RequestControlManager;
import com.pelvorix.vbox.main.runtime.AppRunTimeManager;
import com.pelvorix.vbox.main.util.DialogUtils;
import com.pelvorix.vbox.main.util.PrefsManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.bellevo.ui.statistics.ReportService;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VpnGudieSubActivity extends EsActivity implements View.OnClickListener {
    /**
     * Request code passed to startActivityForResult so that onActivityResult can pick out the
     * sign-in reply.
     */
    private static final int REQUEST_SIGN_IN = 9001;
    private Button subsButton;
    private PriceConfigManager.PriceInfo product;
    private BillingManager billingManager;
    private String productId;
    /**
     * Offer window of 24 * 60 * 60 * 1000 = 86,400,000 ms; initPricing compares elapsedTime with
     * it, and the countdown lasts only what is left of it.
     */
    private long discountWindowMillis = 24 * 60 * 60 * 1000;
    /**
     * Time since the stored VPN_SUB_GUIDE_FIRST_TIME mark on AppRunTimeManager's total-used-time
     * clock; initPricing sets it before startCountdown reads it.
     */
    private long elapsedTime;
    /**
     * Starts true and turns false only when onFail sees BILLING_UNAVAILABLE; while false, the
     * subscribe button shows a toast instead of launching a purchase.
     */
    private boolean supportGp = true;
    /**
     * Discount from CMS config, such as "30"; it is shown with "%" appended and also parsed with
     * Integer.parseInt in showSkuDetails, so it has to be plain digits.
     */
    private String discountPercent;
    private GoogleSignInClient signInClient;
    /**
     * Set only on the subscribe-button path; onPurchaseResult and onFail report the subscription
     * status only while it is true.
     */
    private boolean awaitingPurchase = false;
    private TextView discountNameView;
    private TextView discountView;
    private TextView gpNotSupportView;
    private LinearLayout closeLayout;
    private long currentTime;
    private CountDownTimer countDownTimer;
    private TextView orgPriceView;
    private TextView nowPriceView;
    private TextView remainingTimeView;

    /**
     * Runs for the rest of the window, ticking once per second; onTick splits the remaining
     * milliseconds into parts for the label, and onFinish closes the screen when the offer runs
     * out.
     */
    private void startCountdown() {
        // Duration example: with elapsedTime at 86,000,000 ms, the timer runs 400,000 ms, about 6
        // minutes 40 seconds.
        countDownTimer = new CountDownTimer(discountWindowMillis - elapsedTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long totalMillis = millisUntilFinished;

                // 将剩余时间转换为小时、分钟和秒
                long hours = totalMillis / (1000 * 60 * 60 * 24);
                totalMillis -= hours * (1000 * 60 * 60 * 24);

                // Worked example: 3,725,000 ms left gives hours 0, hours2 1, minutes 2, seconds 5,
                // shown as "1:2:5" with no zero padding.
                long hours2 = totalMillis / (1000 * 60 * 60);
                totalMillis -= hours2 * (1000 * 60 * 60);

                long minutes = totalMillis / (1000 * 60);
                totalMillis -= minutes * (1000 * 60);

                long seconds = totalMillis / 1000;

                // 更新 TextView 显示剩余时间
                remainingTimeView.setText(getResources().getString(R.string.vpn_vip_discount_end_time) + ": " + hours2 + ":" + minutes + ":" + seconds);
            }

            @Override
            public void onFinish() {
                countDownTimer.cancel();
                // Closes the offer screen once the window has run out.
                finish();
            }
        };
        countDownTimer.start();
    }

    /**
     * Must run after bindViews, because it writes discountView and remainingTimeView. A missing
     * price config or a missing productId1 both fall back to AppConstants.ACTIVITY_PRICE_SKU, and
     * a missing discount shows "30%".
     */
    private void initPricing() {
        product = CmsVpnConfig.getPriceInfoD();
        if (null != product) {
            productId = product.productId1;
            if (null == productId) {
                productId = AppConstants.ACTIVITY_PRICE_SKU;
            }
        } else {
            productId = AppConstants.ACTIVITY_PRICE_SKU;
        }
        discountPercent = null != product ? product.discount1 : null;
        if (!TextUtils.isEmpty(discountPercent)) {
            discountView.setText(getResources().getString(R.string.vpn_vip_discount, discountPercent + "%"));
        } else {
            discountView.setText(getResources().getString(R.string.vpn_vip_discount, "30%"));
        }
        EsLog.d("googlebingggg", "productId====" + productId);
        // With no stored mark, the default 0 makes elapsedTime the whole used time.
        currentTime = AppRunTimeManager.getInstance().getTotalUsedTime();
        long saveTime = PrefsManager.getInstance().getLong("VPN_SUB_GUIDE_FIRST_TIME", 0);
        elapsedTime = currentTime - saveTime;
        // Once the window has passed, the label is hidden and countDownTimer stays null, which is
        // why onDestroy checks it.
        if (elapsedTime < discountWindowMillis) {
            startCountdown();
        } else {
            remainingTimeView.setVisibility(View.GONE);
        }
        //初始化谷歌支付模块
        startBilling();
    }

    /**
     * Sets BillingManager's static options before init, with productId as the only entry of the
     * second SKU array. It then connects with a new PurchaseListener and keeps the instance for
     * launches, purchase queries and the disconnect in onDestroy.
     */
    private void startBilling() {
        BillingManager.setDebugMode(true);
        BillingManager.setSkus((String[]) null, new String[]{productId});
        BillingManager.setAutoAcknowledge(true);
        billingManager = BillingManager.getInstance().init(this, new PurchaseListener()).connect(this);
    }

    /**
     * Has to run first in onCreate, since initPricing and every billing callback write to these
     * views.
     */
    private void bindViews() {
        remainingTimeView = findViewById(R.id.remaining_time);
        subsButton = findViewById(R.id.btn_subs);
        subsButton.setOnClickListener(this);
        discountView = findViewById(R.id.discount);
        discountNameView = findViewById(R.id.discount_name);
        orgPriceView = findViewById(R.id.org_price);
        nowPriceView = findViewById(R.id.now_price);
        closeLayout = findViewById(R.id.close_ly);
        closeLayout.setOnClickListener(this);
        gpNotSupportView = findViewById(R.id.gp_nosupport);
    }

    /**
     * signInClient exists only if onCreate found no stored email; the bind dialog that leads here
     * is offered under the same empty-email check.
     */
    private void startSignIn() {
        Intent signInIntent = signInClient.getSignInIntent();
        startActivityForResult(signInIntent, REQUEST_SIGN_IN);
    }

    /**
     * VPNSUBSUCCESS is also read by VpnMainActivity's back button to decide whether to leave the
     * VIP page.
     */
    private void onSubscribed() {
        PrefsManager.getInstance().put("VPNSUBSUCCESS", true);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_SIGN_IN:
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(
                        data);
                handleSignInTask(task);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_subs: {
                ReportService.reportEvent("subscription_active_show_bottom_click");
                String personEmail = PrefsManager.getInstance().readString("personEmail");
                // With no bound account, the button opens the bind dialog instead of starting a
                // purchase; the purchase then starts from onSignedIn.
                if (TextUtils.isEmpty(personEmail)) {
                    String name = getResources().getString(R.string.bind_gp_tip);
                    showBindDialog(name);
                } else {
                    if (!supportGp) {
                        EsLog.d("googlebingggg", "isSupportGp====false");
                        Toast.makeText(this, getResources().getString(R.string.device_not_support_gp_subscription), Toast.LENGTH_SHORT).show();
                    } else {
                        if (!TextUtils.isEmpty(productId)) {
                            // Set before launching so that the result callbacks report this
                            // attempt.
                            awaitingPurchase = true;
                            billingManager.launchSubscription(getHostActivity(), productId);
                        }
                    }
                }
            }
            break;
            case R.id.close_ly: {
                finish();
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gubscriptionguide_ly);
        bindViews();
        initPricing();
        // The sign-in client is needed only when no account email is stored yet.
        String personEmail = PrefsManager.getInstance().readString("personEmail");
        if (TextUtils.isEmpty(personEmail)) {
            createSignInClient(this);
        }
        ReportService.reportEvent("subscription_active_show");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != billingManager) {
            BillingManager.release();
            billingManager.disconnect(this);
        }
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
    }

    private void showBindDialog(String name) {
        // A JSON failure is only printed, so the dialog still appears.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("source", "guide");
            ReportService.reportEvent("allsub_no_bindgp_dialog", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Confirming reports the click, then starts Google sign-in.
        DialogUtils.getInstance().showBdGpDialog(this, name, new DialogUtils.EmptyDialogCallback() {
            @Override
            public void onConfirm() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("source", "guide");
                    ReportService.reportEvent("allsub_no_bindgp_dialog_click", jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startSignIn();
            }
        });
    }

    /**
     * Inner class, so its callbacks read and write the activity's views and fields directly.
     */
    private class PurchaseListener extends BillingListener {

        @Override
        public void onQuerySkuDetails(String tag, List<SkuDetails> skuDetails, boolean hasLocalPrices) {
            // Results without local prices are ignored; for the subscription tag, an empty list
            // hides the subscribe button.
            if (!hasLocalPrices) {
                return;
            }
            if (tag == BillingClient.SkuType.SUBS) {
                int size = skuDetails.size();
                if (size > 0) {
                    showSkuDetails(skuDetails);
                } else {
                    subsButton.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onSetupFinished(boolean hasLocalPrices) {
            checkSubscription();
        }

        @Override
        public boolean onPurchaseResult(Purchase purchase, boolean alreadyAcknowledged) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                onSubscribed();
                String personEmail = PrefsManager.getInstance().readString("personEmail");
                if (!TextUtils.isEmpty(personEmail) && awaitingPurchase) {
                    reportSubStatus("success", purchase.getSku(), purchase.getPurchaseState() + "");
                }
            }
            return true;
        }

        @Override
        public void onAcknowledged(boolean hasPurchased) {
            logMessage("确认购买商品成功");
        }

        @Override
        public void onFail(BillingManager.BillingResponseCode responseCode, int billingResponseCode, boolean restored) {
            logMessage("操作失败:tag=,responseCode=" + responseCode.name() + "   " + billingResponseCode);
            if (billingResponseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                supportGp = false;
                nowPriceView.setText(getResources().getString(R.string.vpn_vip_current_price) + "US$1.99");
                orgPriceView.setText(getResources().getString(R.string.vpn_vip_original_price) + "US$0.99");
                discountNameView.setText(getResources().getString(R.string.vpn_vip_member, "1" + getResources().getString(R.string.vpn_vip_month)));
            } else {
                supportGp = true;
            }
            String personEmail = PrefsManager.getInstance().readString("personEmail");
            if (!TextUtils.isEmpty(personEmail) && awaitingPurchase) {
                reportSubStatus("fail", billingResponseCode + "", "");
            }
        }

        @Override
        public void onError(BillingManager.BillingResponseCode responseCode, boolean restored) {
            logMessage("发生错误:tag=" + responseCode.name());
        }
    }

    /**
     * Uses the first SKU: its store price is shown as the current price. The original price is
     * priceAmountMicros / (discount * 10000); for example, 1,990,000 micros with discount 30 gives
     * 1,990,000 / 300,000 = 6.633..., formatted by ".##" as "6.63" after the currency code. Values
     * below 1 show no leading zero, such as ".5".
     */
    private void showSkuDetails(List<SkuDetails> skuDetails) {
        if (skuDetails.size() < 0) {
            return;
        }

        SkuDetails s = skuDetails.get(0);
        String description = s.getDescription();
        String price = s.getPrice();
        String priceCurrencyCode = s.getPriceCurrencyCode();
        long priceAmountMicros = s.getPriceAmountMicros();
        int discountPercentInteger = 30;
        if (!TextUtils.isEmpty(discountPercent)) {
            // Throws NumberFormatException if the discount is not plain digits, such as "30%".
            discountPercentInteger = Integer.parseInt(discountPercent);
        }
        double priceAmountMicrosDouble = Double.valueOf(priceAmountMicros + "");
        double priceOM = priceAmountMicrosDouble / (discountPercentInteger * 10000);
        DecimalFormat df = new DecimalFormat(".##");
        discountNameView.setText(getResources().getString(R.string.vpn_vip_member, description));
        if (!TextUtils.isEmpty(price)) {
            nowPriceView.setText(getResources().getString(R.string.vpn_vip_current_price) + price);
            orgPriceView.setText(getResources().getString(R.string.vpn_vip_original_price) + priceCurrencyCode + df.format(priceOM));
        }
    }

    /**
     * An empty purchase list clears VPNSUBSUCCESS; a non-empty list marks the user as subscribed
     * and closes the screen.
     */
    private void checkSubscription() {
        List<Purchase> purchases = billingManager.queryPurchases(getHostActivity());
        int size = purchases.size();
        if (size == 0) {
            PrefsManager.getInstance().put("VPNSUBSUCCESS", false);
        } else if (size != -1) {
            onSubscribed();
        }
    }

    private void logMessage(String msg) {
        EsLog.d("googlebingggg", msg);
    }

    private void createSignInClient(Activity activity) {
        // requestEmail makes the account email available to onSignedIn, which stores it.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        signInClient = GoogleSignIn.getClient(activity, gso);
    }

    /**
     * getResult throws ApiException when sign-in failed; its status code is reported, and the user
     * sees a toast.
     */
    private void handleSignInTask(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            onSignedIn(account);
        } catch (ApiException e) {
            String status = e.getStatusCode() + "";
            reportBindResult("error", status);
            Toast.makeText(this, getResources().getString(R.string.gp_bind_exception), Toast.LENGTH_SHORT).show();
            EsLog.d("gggggggoooo", "signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * The subscription is launched right away without setting awaitingPurchase, so that purchase's
     * outcome is not reported by the listener. The profile fields are then stored; personEmail
     * being non-empty later lets the button skip the bind dialog. The photo is stored only when
     * present, and the account is bound to the server only when an email came back.
     */
    private void onSignedIn(GoogleSignInAccount account) {
        if (null != account) {
            if (!TextUtils.isEmpty(productId)) {
                billingManager.launchSubscription(getHostActivity(), productId);
            }
            reportBindResult("succ", "");
            String personName = account.getDisplayName();
            String personGivenName = account.getGivenName();
            String personFamilyName = account.getFamilyName();
            String personEmail = account.getEmail();
            String personId = account.getId();
            Uri personPhoto = account.getPhotoUrl();
            PrefsManager.getInstance().put("personName", personName);
            PrefsManager.getInstance().put("personGivenName", personGivenName);
            PrefsManager.getInstance().put("personFamilyName", personFamilyName);
            PrefsManager.getInstance().put("personEmail", personEmail);
            PrefsManager.getInstance().put("personId", personId);
            if (null != personPhoto && !TextUtils.isEmpty(personPhoto.toString())) {
                PrefsManager.getInstance().put("personPhoto", personPhoto.toString());
            }
            if (!TextUtils.isEmpty(personEmail)) {
                //上报用户信息
                RequestControlManager.getInstance().bindGoogleAccount(this, personEmail);
            }
        }
    }

    /**
     * Reports the sign-in outcome: "succ" with an empty message, or "error" with the sign-in
     * status code.
     */
    private void reportBindResult(String res, String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("res", res);
            jsonObject.put("msg", msg);
            ReportService.reportEvent("vpn_get_vpngudie_gp_bind_res", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the purchase outcome tagged with AppConstants.GUIDE_KEY; a JSON failure is only
     * printed.
     */
    private void reportSubStatus(String res, String msg, String state) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("res", res);
            jsonObject.put("msg", msg);
            jsonObject.put("state", state + "");
            jsonObject.put("source", AppConstants.GUIDE_KEY);
            ReportService.reportEvent("all_sub_statue", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
