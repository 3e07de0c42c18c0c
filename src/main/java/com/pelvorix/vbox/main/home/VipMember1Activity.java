/*
 * Shows a three-plan subscription screen and runs the whole purchase flow for it. onCreate asks
 * CmsVpnConfig for the experiment group and its price info, and picks three product ids, using
 * AppConstants defaults for any the config leaves null. It then binds the views, connects
 * BillingManager and fills in labels and prices. Tapping a plan sets selectedPackage. The
 * subscribe button first needs a stored "personEmail", which comes from Google Sign-In, and Play
 * support, then launches the subscription. BillingCallback results and restorePurchases call
 * onSubscribeSuccess, which stores the "VPNSUBSUCCESS" flag in PrefsManager; onResume and the back
 * button read that flag. In onCreate the sku fields must be resolved before initViews and
 * initBilling, and the views must exist before updatePrices.
 */
package com.pelvorix.vbox.main.home;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.analytics.FirebaseTracker;
import com.pelvorix.vbox.main.billing.BillingListener;
import com.pelvorix.vbox.main.billing.BillingManager;
import com.pelvorix.vbox.main.cms.CmsVpnConfig;
import com.pelvorix.vbox.main.cms.PriceConfigManager;
import com.pelvorix.vbox.main.home.control.RequestControlManager;
import com.pelvorix.vbox.main.home.models.ResourceBanner;
import com.pelvorix.vbox.main.util.DialogUtils;
import com.pelvorix.vbox.main.util.PrefsManager;
import com.pelvorix.vbox.main.util.StatusBarHelper;
import com.pelvorix.vbox.main.widgets.banner.BannerItem;
import com.pelvorix.vbox.main.widgets.banner.view.BannerView;
import com.pelvorix.vbox.main.widgets.banner.view.PointRoundIndicatorView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.bellevo.ui.statistics.ReportService;
import com.welvinor.android.MyLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  VIP订阅界面
 */
public class VipMember1Activity extends EsActivity implements View.OnClickListener {

    /**
     * Created in initBilling and disconnected in onDestroy. startPurchase and restorePurchases
     * dereference it, so neither may run before onCreate has finished initBilling.
     */
    private BillingManager billingManager;
    /**
     * Request code for the sign-in intent; onActivityResult routes a result to handleSignInResult
     * only when this code comes back.
     */
    private static final int signInRequestCode = 9001;
    /**
     * Pulses the subscribe button. It is started in initViews and onResume and cancelled in
     * onPause, so it only runs while the screen is in the foreground.
     */
    private ValueAnimator scaleAnimator;
    private static String logTag = "VipMember1Activity";

    /**
     * Product ids resolved in onCreate. updatePrices copies them into skuText1..3, initBilling
     * registers them, and onResume uses them as PrefsManager keys.
     */
    private String skuOne;
    private String skuTwo;
    private String skuThree;

    private ImageView titleBackButton;

    private TextView titleText;

    private TextView restoreRuleText;

    private LinearLayout packageLayout1;

    private LinearLayout packageLayout2;

    private LinearLayout packageLayout3;

    private TextView nameText1;

    private TextView nameText2;

    private TextView nameText3;

    private TextView priceText1;

    private TextView priceText2;

    private TextView priceText3;

    private TextView planTitle1;

    private TextView planTitle2;

    private TextView planTitle3;

    /**
     * Hidden holders for the product ids. startPurchase reads the id to buy from these views
     * rather than from skuOne..skuThree, so updatePrices must fill them before any purchase.
     */
    private TextView skuText1;

    private TextView skuText2;

    private TextView skuText3;

    private ImageView statusIcon1;

    private ImageView statusIcon2;

    private ImageView statusIcon3;

    private Button subscribeButton;

    /**
     * Hidden by onSubscribeSuccess together with subscribeButton; subscribedPanel is shown in
     * their place.
     */
    private LinearLayout packageContainer;

    private LinearLayout subscribedPanel;

    private TextView gpNotSupportText;

    private TextView restoreGpSubText;

    private GoogleSignInClient googleSignInClient ;

    private LinearLayout discountLayout1;
    private LinearLayout discountLayout2;
    private LinearLayout discountLayout3;

    private TextView discountText1;
    private TextView discountText2;
    private TextView discountText3;

    /**
     * Price info for the current experiment group, set in onCreate before initViews. Its discount
     * strings drive the badge text and visibility in initViews and refreshPackageSelection; the
     * selection branches read them directly, so it must be set before that method runs.
     */
    private PriceConfigManager.PriceInfo priceConfig;

    /**
     * Set by startPurchase. It marks failures and successes as coming from a purchase the user
     * started here, which gates the subscription-status report and the retain dialog. Only onFail
     * clears it, and only for response code 1.
     */
    private boolean subscribeRequested;
    /**
     * Index of the highlighted plan: 0, 1 or 2, mapped to skuText1..3 by startPurchase. It
     * defaults to 1, and initViews sets 1 again, so the middle plan starts selected.
     */
    private int selectedPackage = 1;

    /**
     * Cleared by onFail when the response code is 3, and set back to true by any other failure
     * code. The subscribe button and the retain dialog's confirm check it and show a toast instead
     * of purchasing.
     */
    private boolean gpSupported = true;
    /**
     * Only the back button sets this. The retain dialog's dismiss handler clears it and closes the
     * screen, so a dialog shown after a cancelled purchase does not close the page.
     */
    private boolean exitRequested; // true表示点击了返回按钮

    /**
     * 执行内购
     */
    private void startPurchase() {
        // Set before launching so the callbacks can tell this purchase apart from restored ones.
        subscribeRequested = true;
        // Stays empty if selectedPackage is outside 0..2; the click handlers only ever assign 0, 1
        // or 2.
        String buyProductId = "";
        if (selectedPackage == 0) {
            buyProductId = skuText1.getText().toString();
        } else if (selectedPackage == 1) {
            buyProductId = skuText2.getText().toString();
        } else if (selectedPackage == 2) {
            buyProductId = skuText3.getText().toString();
        }

        // The result arrives later through BillingCallback (onPurchaseResult or onFail), not as a
        // return value.
        billingManager.launchSubscription(this.getHostActivity(), buyProductId);
    }


    // 初始化内购服务
    private void initBilling() {
        BillingManager.setDebugMode(true); // log开关
        // Passes null for the first array and the three resolved subscription ids as the second.
        // The ids must already be set, which the order of calls in onCreate guarantees.
        BillingManager.setSkus((String[]) null, new String[]{skuOne, skuTwo, skuThree});
        BillingManager.setAutoAcknowledge(true);

        // init registers BillingCallback and connect starts the connection. onSetupFinished fires
        // when setup ends and runs a silent restore.
        billingManager = BillingManager.getInstance().init(getHostActivity(), new BillingCallback()).connect(getHostActivity());
    }

    // 内购回调
    private class BillingCallback extends BillingListener {

        // 商品信息查询回调
        @Override
        public void onQuerySkuDetails(String tag, List<SkuDetails> detailsList, boolean success) {
            // A failed query is ignored without logging.
            if (!success) {
                return;
            }

            StringBuffer sb = new StringBuffer();
            sb.append("查询商品信息成功" + tag + ":\n");

            // Logs only when the tag is "subs" and at least one detail came back. appendSkuDetails
            // adds nothing to the buffer, so the log holds only the header line.
            if (tag == "subs" && detailsList.size() > 0) {
                appendSkuDetails(detailsList, sb);
                logMessage(sb.toString());
            }
        }

        // 初始化结束
        @Override
        public void onSetupFinished(boolean success) {
            // Runs restorePurchases(false) whatever the success flag says. A returning subscriber
            // sees the subscribed panel without tapping restore, and no toast appears for this
            // automatic check.
            logMessage("内购服务初始化完成");
            restorePurchases(false);
        }

        /**
         * Only the PURCHASED state counts as success; PENDING and other states are just logged.
         * The method returns true in every case.
         */
        @Override
        public boolean onPurchaseResult(Purchase purchase, boolean success) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // 购买成功
                onSubscribeSuccess();
                EsLog.d(logTag, "SUCCESS", purchase.getSku() + purchase.getPurchaseState());
                String personGoogleEmail = PrefsManager.getInstance().getString("personEmail");
                // The status report is sent only when an account email is stored and the purchase
                // was started on this screen, so purchases surfaced by other routes are not
                // reported.
                if(!TextUtils.isEmpty(personGoogleEmail) && subscribeRequested) {
                    reportSubStatus("success",purchase.getSku(),"" + purchase.getPurchaseState());
                }
            } else {
                EsLog.d(logTag, "fasil", purchase.getPurchaseState() );
            }
            return true;
        }

        /**
         * Runs after a purchase is acknowledged and tells the server about the subscription
         * through RequestControlManager.
         */
        @Override
        public void onAcknowledged(boolean success) {
            logMessage("确认购买商品成功");
            RequestControlManager.getInstance().subscribeWithServer(getHostActivity());
        }

        // 购买流程失败时被回调
        @Override
        public void onFail(BillingManager.BillingResponseCode tag, int responseCode, boolean success) {
            // In the Play Billing response codes, 3 means billing is unavailable and 1 means the
            // user cancelled.
            logMessage("操作失败:tag=,responseCode=" + tag.name() + "   " + responseCode);
            // Any code other than 3 sets gpSupported back to true, so a later, different failure
            // re-enables the subscribe path.
            if(responseCode == 3) {
                // 当前设备不支持GP订阅
                updatePrices();
                gpSupported = false;
            } else {
                gpSupported = true;
            }

            String personGoogleEmail = PrefsManager.getInstance().getString("personEmail");
            if(!TextUtils.isEmpty(personGoogleEmail) && subscribeRequested) {
                reportSubStatus("fail","" + responseCode,"");
            }

            // After a user-started purchase is cancelled (code 1), shows the retain dialog once.
            // The flag is cleared so later failures do not show it again.
            if(subscribeRequested && responseCode == 1) {
                showEnjoyVipDialog();
                subscribeRequested = false;
            }
            // Unlike the status report above, this result event is sent for every failure, whether
            // or not the user is signed in.
            reportSubResult("fail","" + responseCode,"");
        }


        // 发生错误时回调
        @Override
        public void onError(BillingManager.BillingResponseCode tag, boolean success) {
            // Only logs; it does not change gpSupported, subscribeRequested or the UI.
            logMessage("发生错误:tag=" + tag.name());
        }

        // 检测到未处理的订单
        @Override
        public boolean onUnhandledPurchase(String tag, Purchase purchase, boolean success) {
            // Logs the sku and readable state of a pending order and returns true; no UI state
            // changes here.
            StringBuffer sb = new StringBuffer()
                    .append("检测到未处理的订单" + tag + ": " + purchase.getSku() + purchaseStateName(purchase.getPurchaseState()));
            logMessage(sb.toString());
            return true;
        }

    }

    private void applySkuTag(String tag, String sku){

    }

    private void appendSkuDetails(List<SkuDetails> details, StringBuffer sb) {
    }

    /**
     * Maps the Purchase.PurchaseState ints to log names. Any other value falls back to the final
     * branch's label.
     */
    private String purchaseStateName(int state) {
        if (state == Purchase.PurchaseState.PURCHASED) {
            return "PURCHASED";
        } else if (state == Purchase.PurchaseState.PENDING) {
            return "PENDING";
        } else if (state == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            return "UNSPECIFIED_STATE";
        } else {
            return "未知状态";
        }
    }

    /**
     * Sends every billing log line under one fixed debug tag.
     */
    private void logMessage(String msg) {
        EsLog.d("googlebingggg",msg);
    }

    /**
     * Binds views and click listeners and writes the discount badges. It also builds the sign-in
     * client when needed, starts the button pulse, sets up the banner and preselects plan 1. It
     * needs priceConfig to be set already, and updatePrices later relies on the views it binds.
     */
    private void initViews() {

        titleBackButton = (ImageView) findViewById(R.id.title_back);
        titleBackButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title_content);
        titleText.setText(getResources().getString(R.string.vip_titile));
        restoreRuleText = (TextView) findViewById(R.id.restory_rule);

        packageLayout1 = (LinearLayout) findViewById(R.id.package1);
        packageLayout2 = (LinearLayout) findViewById(R.id.package2);
        packageLayout3 = (LinearLayout) findViewById(R.id.package3);
        nameText1 = (TextView)findViewById(R.id.name1);
        nameText2 = (TextView)findViewById(R.id.name2);
        nameText3 = (TextView)findViewById(R.id.name3);
        priceText1 = (TextView)findViewById(R.id.money1);
        priceText2 = (TextView)findViewById(R.id.money2);
        priceText3 = (TextView)findViewById(R.id.money3);
        planTitle1 = findViewById(R.id.title1);
        planTitle2 = findViewById(R.id.title2);
        planTitle3 = findViewById(R.id.title3);
        discountLayout1 = findViewById(R.id.discountLy1);
        discountLayout2 = findViewById(R.id.discountLy2);
        discountLayout3 = findViewById(R.id.discountLy3);

        discountText1 =  findViewById(R.id.discountTv1);
        discountText2 = findViewById(R.id.discountTv2);
        discountText3 = findViewById(R.id.discountTv3);
        // Example: discount1 "30" gives "30%\nOFF" on the title badge and "30%OFF" in the discount
        // row. refreshPackageSelection then decides which of the two is visible.
        if(priceConfig != null){
            // 折扣
            planTitle1.setText(priceConfig.discount1 + "%\nOFF");
            planTitle2.setText(priceConfig.discount2 + "%\nOFF");
            planTitle3.setText(priceConfig.discount3 + "%\nOFF");

            discountText1.setText(priceConfig.discount1 + "%OFF");
            discountText2.setText(priceConfig.discount2 + "%OFF");
            discountText3.setText(priceConfig.discount3 + "%OFF");

        }

        skuText1 = (TextView)findViewById(R.id.prodId1);
        skuText2 = (TextView)findViewById(R.id.prodId2);
        skuText3 = (TextView)findViewById(R.id.prodId3);

        statusIcon1 = (ImageView) findViewById(R.id.image_status1);
        statusIcon2 = (ImageView) findViewById(R.id.image_status2);
        statusIcon3 = (ImageView) findViewById(R.id.image_status3);

        subscribeButton = (Button) findViewById(R.id.btn_subs);
        packageContainer =(LinearLayout) findViewById(R.id.package_ly);
        subscribedPanel =(LinearLayout) findViewById(R.id.subs_success);

        gpNotSupportText = findViewById(R.id.gp_nosupport);
        restoreGpSubText = findViewById(R.id.restory_gpsub);
        packageLayout1.setOnClickListener(this);
        packageLayout2.setOnClickListener(this);
        packageLayout3.setOnClickListener(this);

        subscribeButton.setOnClickListener(this);
        restoreGpSubText.setOnClickListener(this);
        restoreRuleText.setOnClickListener(this);


        // The sign-in client is built only when no email is stored. startGoogleSignIn is reached
        // either after the same empty-email check or from the bind dialog shown after a failed
        // sign-in.
        String personGoogleEmail = PrefsManager.getInstance().getString("personEmail");
        if( TextUtils.isEmpty(personGoogleEmail) ) {
            // 谷歌账号没有登录
            initGoogleSignIn(this);
        }


        // Keyframes 1.0 → 1.2 → 1.0 → 1.1 → 1.0 spread over 1500 ms and repeated forever. The same
        // value goes to both axes, giving a double pulse on each cycle.
        scaleAnimator = ValueAnimator.ofFloat(1.0f,1.2f, 1.0f, 1.1f, 1.0f)
                .setDuration(1500);
        scaleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float)animation.getAnimatedValue();
                subscribeButton.setScaleX(animatedValue);
                subscribeButton.setScaleY(animatedValue);
            }
        });
        scaleAnimator.start();

        // The tip line follows the banner page: position 0 shows the first string. bannerText must
        // hold at least as many entries as bannerItemList, because onPageSelected indexes it by
        // banner position.
        final TextView tipText = (TextView)findViewById(R.id.tipTv);
        // 文本提示
        final List<String> bannerText = new ArrayList<>();
        bannerText.add(getResources().getString(R.string.vip_sub_banner1));
        bannerText.add(getResources().getString(R.string.vip_sub_banner2));
        BannerView bannerView = findViewById(R.id.sticker_banner);
        PointRoundIndicatorView pointIndicatorView = findViewById(R.id.sticker_banner_indicator);


        ResourceBanner banner_1 = new ResourceBanner(R.mipmap.vip_b1);
        ResourceBanner banner_2 = new ResourceBanner(R.mipmap.vip_b2);
        List<BannerItem> bannerItemList = new ArrayList<>();
        bannerItemList.add(banner_1);
        bannerItemList.add(banner_2);
        bannerView.setEntries(bannerItemList);

        bannerView.setIndicatorView(pointIndicatorView);
        tipText.setText(bannerText.get(0));

        bannerView.setOnPageChangedListener(new BannerView.OnPageChangedListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(BannerItem entry, int position) {
                // The position comes from the banner's two entries, so it is 0 or 1 here.
                tipText.setText(bannerText.get(position));

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Preselects the middle plan and redraws the rows, which applies the discount badges and
        // the highlight.
        selectedPackage = 1;
        refreshPackageSelection();

        // When the screen is opened with a non-empty "notify" extra, its value is reported as the
        // notification's test label.
        String notify = getIntent().getStringExtra("notify");
        if(!TextUtils.isEmpty(notify)) {
            reportNotification(notify);
        }
    }

    /**
     * 根据实验组展示价格
     */
    private void updatePrices(){
        // Copies the resolved ids into the hidden sku views that startPurchase reads, then writes
        // fixed plan names and price strings; no price comes from SkuDetails. Example: group "A"
        // shows US$15.99 for the second plan, while "B" and every other group show US$6.99. The
        // name labels are the same in all three branches.
        String group = CmsVpnConfig.getVpnTestGroup();
        skuText1.setText(skuOne);
        skuText2.setText(skuTwo);
        skuText3.setText(skuThree);
        if(group.equals("A")){
            nameText1.setText("1" + getResources().getString(R.string.vpn_vip_month) + ":  ");
            nameText2.setText("3" + getResources().getString(R.string.vpn_vip_month) + ":  ");
            nameText3.setText("1" + getResources().getString(R.string.vpn_vip_year) + ":  ");

            priceText1.setText("US$2.99");
            priceText2.setText("US$15.99");
            priceText3.setText("US$25.99");

        }else if(group.equals("B")){
            nameText1.setText("1" + getResources().getString(R.string.vpn_vip_month) + ":  ");
            nameText2.setText("3" + getResources().getString(R.string.vpn_vip_month) + ":  ");
            nameText3.setText("1" + getResources().getString(R.string.vpn_vip_year) + ":  ");

            priceText1.setText("US$2.99");
            priceText2.setText("US$6.99");
            priceText3.setText("US$25.99");
        }else{
            nameText1.setText("1" + getResources().getString(R.string.vpn_vip_month) + ":  ");
            nameText2.setText("3" + getResources().getString(R.string.vpn_vip_month) + ":  ");
            nameText3.setText("1" + getResources().getString(R.string.vpn_vip_year) + ":  ");

            priceText1.setText("US$2.99");
            priceText2.setText("US$6.99");
            priceText3.setText("US$25.99");
        }

    }

    /**
     * 显示挽留弹窗
     */
    private void showEnjoyVipDialog(){
        // Confirm reruns the subscribe path: sign in if no email is stored, a toast if Play is
        // unsupported, otherwise purchase. Dismiss closes the screen only when it was opened by
        // the back button.
        DialogUtils.getInstance().showRetainDialog(getHostActivity(), getResources().getString(R.string.enjoy_vip_fun),new DialogUtils.EmptyDialogCallback(){
            @Override
            public void onConfirm() {
                String personGoogleEmail = PrefsManager.getInstance().getString("personEmail");
                if( TextUtils.isEmpty(personGoogleEmail) ) {
                    // 谷歌账号没有登录
                    startGoogleSignIn();
                } else {

                    if(!gpSupported) {
                        // 当前设备不支持GP订阅
                        Toast.makeText(getHostActivity(),getHostActivity().getResources().getString(R.string.device_not_support_gp_subscription), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    startPurchase();
                }
            }

            @Override
            public void onDismiss2() {
                if(exitRequested) {
                    exitRequested = false;
                    finish();
                }
            }
        });
    }

    /**
     * Reports the rule click and shows the rules dialog; both callbacks are empty, so closing it
     * has no further effect.
     */
    private void showRuleDialog(){
        ReportService.reportEvent("vip_page_rule_click");

        DialogUtils.getInstance().showRuleInstructionsDialog(this, new DialogUtils.EmptyDialogCallback(){
            @Override
            public void onConfirm() {

            }

            @Override
            public void onDismiss2() {

            }
        });
    }

    /**
     * Needs googleSignInClient from initGoogleSignIn. The result returns through onActivityResult
     * with signInRequestCode.
     */
    private void startGoogleSignIn(){
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, signInRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the sign-in request is handled; other request codes reach only the superclass.
        if (requestCode == signInRequestCode) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A stored success flag closes the screen at once. Otherwise the retain dialog
            // appears, and its dismiss handler finishes the screen because exitRequested is now
            // true.
            case R.id.title_back:
                exitRequested = true;
                if(PrefsManager.getInstance().getBoolean("VPNSUBSUCCESS",false)) {
                    finish();
                } else {
                    showEnjoyVipDialog();
                }
                break;
            // Without a stored email this starts sign-in instead, and saveAccountInfo launches the
            // purchase once an account returns.
            case R.id.btn_subs:
                ReportService.reportEvent("vip_page_sub_btn_click");
                FirebaseTracker.getInstance().logEvent("vip_page_sub_btn_click");
                String personGoogleEmail = PrefsManager.getInstance().getString("personEmail");
                if( TextUtils.isEmpty(personGoogleEmail) ) {
                    // 谷歌账号没有登录
                    startGoogleSignIn();
                } else {
                    if(!gpSupported) {
                        // 当前设备不支持GP订阅
                        Toast.makeText(getHostActivity(),getHostActivity().getResources().getString(R.string.device_not_support_gp_subscription), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    MyLogger.log("---->k()");

                    startPurchase();
                }

                break;
            // Passing true makes restorePurchases show a toast for both found and not-found
            // results.
            case R.id.restory_gpsub:
                // 恢复现有的GP内的订阅信息，显示是否有效订阅。
                restorePurchases(true);
                ReportService.reportEvent("vip_page_retain_click");
                break;
            case R.id.restory_rule:
                showRuleDialog();
                break;
            // Each plan row stores its 0-based index and redraws all three rows.
            case R.id.package1:
                selectedPackage = 0;
                refreshPackageSelection();
                break;
            case R.id.package2:
                selectedPackage = 1;
                refreshPackageSelection();
                break;
            case R.id.package3:
                selectedPackage = 2;
                refreshPackageSelection();
                break;
            default:
                break;
        }
    }

    /**
     * Order matters: the sku fields are resolved first, then initViews binds views, initBilling
     * registers the ids, and updatePrices writes them into the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_member1);
        StatusBarHelper.applyStatusBar(this, false, R.drawable.shape_gradient_title);
        // The group chooses both the price info and the fallback product ids. A configured id wins
        // whenever it is non-null. Example: group "B" with productId2 null gives skuTwo =
        // BASIC_QUARTER_SKU. Groups other than "A" and "B" use the premium set, whose second plan
        // is half-yearly.
        String group = CmsVpnConfig.getVpnTestGroup();

        // priceConfig is dereferenced right below, so the config must return an object for the
        // group.
        priceConfig = CmsVpnConfig.getPriceInfo(group);
        if(group.equals("A")) {
            String productOne = priceConfig.productId1;
            if(productOne == null) {
                productOne = AppConstants.MONTHLY_SKU_01;
            }
            skuOne = productOne;

            String productTwo = priceConfig.productId2;
            if(productTwo == null) {
                productTwo = AppConstants.QUARTERLY_SKU_03;
            }
            skuTwo = productTwo;

            String productThree = priceConfig.productId3;
            if(productThree == null) {
                productThree = AppConstants.YEARLY_SKU_01;
            }
            skuThree = productThree;
        } else if(group.equals("B")) {
            String productOne = priceConfig.productId1;
            if(productOne == null) {
                productOne = AppConstants.BASIC_MONTH_SKU;
            }
            skuOne = productOne;

            String productTwo = priceConfig.productId2;
            if(productTwo == null) {
                productTwo = AppConstants.BASIC_QUARTER_SKU;
            }
            skuTwo = productTwo;

            String productThree = priceConfig.productId3;
            if(productThree == null) {
                productThree = AppConstants.BASIC_YEAR_SKU;
            }
            skuThree = productThree;
        } else {
            String productOne = priceConfig.productId1;
            if(productOne == null) {
                productOne = AppConstants.PREMIUM_MONTH_SKU;
            }
            skuOne = productOne;

            String productTwo = priceConfig.productId2;
            if(productTwo == null) {
                productTwo = AppConstants.PREMIUM_HALF_YEAR_SKU;
            }
            skuTwo = productTwo;

            String productThree = priceConfig.productId3;
            if(productThree == null) {
                productThree = AppConstants.PREMIUM_YEAR_SKU;
            }
            skuThree = productThree;
        }
        initViews();

        initBilling();
        updatePrices();
    }

    /**
     * Requests the email scope because saveAccountInfo stores the email and uses it to bind the
     * account on the server.
     */
    private void initGoogleSignIn(Activity activity){
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(activity, gso);
    }

    /**
     * Disconnects this screen's billing connection and then releases BillingManager's static
     * state.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        billingManager.disconnect(getHostActivity());
        BillingManager.release();
        if(scaleAnimator != null) {
            // Only drops the reference; the pulse was already cancelled in onPause.
            scaleAnimator = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the pulse while the screen is not visible; onResume starts it again.
        if(scaleAnimator != null) {
            scaleAnimator.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ReportService.reportEvent("vip_page_withstub_show");
        FirebaseTracker.getInstance().logEvent("vip_page_withstub_show");
        // A stored success flag switches straight to the subscribed panel. Otherwise each product
        // id's stored preference value is passed to applySkuTag.
        if(PrefsManager.getInstance().getBoolean("VPNSUBSUCCESS",false)) {
            onSubscribeSuccess();
        } else {
            String pkg1 = PrefsManager.getInstance().getString(skuOne);
            String pkg2 = PrefsManager.getInstance().getString(skuTwo);
            String pkg3 = PrefsManager.getInstance().getString(skuThree);
            applySkuTag(pkg1,skuOne);
            applySkuTag(pkg2,skuTwo);
            applySkuTag(pkg3,skuThree);
        }


        if(scaleAnimator != null) {
            scaleAnimator.start();
        }

        // Any exception from readSelectedSku is caught and ignored, so it cannot interrupt
        // onResume.
        try {
            readSelectedSku(getHostActivity().getResources().getString(R.string.vpn_vip_free_7_day));
        }catch (Exception e){

        }

    }

    /**
     * Sends "vip_page_sub_result" with res, msg and state; a JSON error is only printed.
     */
    private void reportSubResult(String result,String extra,String extra1) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("res",result);
            properties.put("msg",extra);
            properties.put("state",extra1 + "");
            ReportService.reportEvent("vip_page_sub_result",properties);
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    /**
     * Same fields as reportSubResult plus a source key, sent under the "all_sub_statue" event.
     */
    private void reportSubStatus(String result,String extra,String extra1) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("res",result);
            properties.put("msg",extra);
            properties.put("state",extra1 + "");
            properties.put("source",AppConstants.SETTING_VIP_KEY);
            ReportService.reportEvent("all_sub_statue",properties);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    /**
     * An empty label sends nothing; otherwise it is sent as "abtest" with the notification-click
     * event.
     */
    private void reportNotification(String abTest) {
        if(TextUtils.isEmpty(abTest)) {
            return;
        } else {
            JSONObject properties = new JSONObject();
            try {
                properties.put("abtest",abTest);
                ReportService.reportEvent("scene_notification_click",properties);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }
    private void readSelectedSku(String abTest){
        if(selectedPackage == 0) {
            String tag = skuText1.getText().toString();
        } else if(selectedPackage == 1) {
            String tag = skuText2.getText().toString();

        } else if(selectedPackage == 2) {
            String id = skuText3.getText().toString();
        }

    }


    /**
     * First rewrites the title badges from any non-empty discounts. The selected row then gets the
     * gray background and selected icon, its discount row is hidden, and its badge shows only for
     * a non-"0" discount. The other two rows get white backgrounds, hidden badges, unselected
     * icons, and a discount row shown only for a non-"0", non-empty discount. Example: with
     * selection 1 and discounts "0", "20", "40", row 2 shows "20%\nOFF", row 1 hides its discount
     * row and row 3 shows "40%OFF".
     */
    private void refreshPackageSelection() {
        if(priceConfig != null){
            // 折扣
            if(!TextUtils.isEmpty(priceConfig.discount1)) {
                planTitle1.setText(priceConfig.discount1 + "%\nOFF");
            }
            if(!TextUtils.isEmpty(priceConfig.discount2)) {
                planTitle2.setText(priceConfig.discount2 + "%\nOFF");
            }
            if(!TextUtils.isEmpty(priceConfig.discount3)) {
                planTitle3.setText(priceConfig.discount3 + "%\nOFF");
            }
        }
        if ( 0 == selectedPackage) {
            packageLayout1.setBackground(getHostActivity().getResources().getDrawable(R.drawable.bg_gray));
            statusIcon1.setBackground(getHostActivity().getResources().getDrawable(R.mipmap.vipbtselect));
            discountLayout1.setVisibility(View.GONE);
            // In this branch a zero or empty discount makes the badge GONE, which also frees its
            // layout space; the other branches use INVISIBLE.
            if("0".equals(priceConfig.discount1) || TextUtils.isEmpty(priceConfig.discount1) ){
                planTitle1.setVisibility(View.GONE);
            }else{
                planTitle1.setVisibility(View.VISIBLE);
            }

            packageLayout2.setBackgroundColor(getHostActivity().getResources().getColor(R.color.color_white));
            planTitle2.setVisibility(View.INVISIBLE);
            statusIcon2.setBackground(getHostActivity().getResources().getDrawable(R.mipmap.vipbtunselect));
            if("0".equals(priceConfig.discount2) || TextUtils.isEmpty(priceConfig.discount2)){
                discountLayout2.setVisibility(View.GONE);
            }else{
                discountLayout2.setVisibility(View.VISIBLE);
            }



            packageLayout3.setBackgroundColor(getHostActivity().getResources().getColor(R.color.color_white));
            planTitle3.setVisibility(View.INVISIBLE);
            statusIcon3.setBackground(getHostActivity().getResources().getDrawable(R.mipmap.vipbtunselect));
            if("0".equals(priceConfig.discount3) || TextUtils.isEmpty(priceConfig.discount3)){
                discountLayout3.setVisibility(View.GONE);
            }else{
                discountLayout3.setVisibility(View.VISIBLE);
            }


        } else if(1 == selectedPackage) {
            packageLayout2.setBackground(getHostActivity().getResources().getDrawable(R.drawable.bg_gray));

            discountLayout2.setVisibility(View.GONE);
            if("0".equals(priceConfig.discount2) || TextUtils.isEmpty( priceConfig.discount2) ){
                planTitle2.setVisibility(View.INVISIBLE);
            }else{
                planTitle2.setVisibility(View.VISIBLE);
            }

            statusIcon2.setBackground(getHostActivity().getResources().getDrawable(R.mipmap.vipbtselect));

            packageLayout1.setBackgroundColor(getHostActivity().getResources().getColor(R.color.color_white));
            planTitle1.setVisibility(View.INVISIBLE);
            statusIcon1.setBackground(getHostActivity().getResources().getDrawable(R.mipmap.vipbtunselect));

            if("0".equals(priceConfig.discount1) || TextUtils.isEmpty(priceConfig.discount1)){
                discountLayout1.setVisibility(View.GONE);
            }else{
                discountLayout1.setVisibility(View.VISIBLE);
            }

            packageLayout3.setBackgroundColor(getHostActivity().getResources().getColor(R.color.color_white));
            planTitle3.setVisibility(View.INVISIBLE);
            statusIcon3.setBackground(getHostActivity().getResources().getDrawable(R.mipmap.vipbtunselect));
            if("0".equals(priceConfig.discount3)||TextUtils.isEmpty(priceConfig.discount3)){
                discountLayout3.setVisibility(View.GONE);
            }else{
                discountLayout3.setVisibility(View.VISIBLE);
            }
        } else {
            packageLayout3.setBackground(getHostActivity().getResources().getDrawable(R.drawable.bg_gray));

            discountLayout3.setVisibility(View.GONE);
            if("0".equals(priceConfig.discount3) || TextUtils.isEmpty(priceConfig.discount3)){
                planTitle3.setVisibility(View.INVISIBLE);
            }else {
                planTitle3.setVisibility(View.VISIBLE);
            }
            statusIcon3.setBackground(getHostActivity().getResources().getDrawable(R.mipmap.vipbtselect));

            packageLayout2.setBackgroundColor(getHostActivity().getResources().getColor(R.color.color_white));
            planTitle2.setVisibility(View.INVISIBLE);

            statusIcon2.setBackground(getHostActivity().getResources().getDrawable(R.mipmap.vipbtunselect));
            if("0".equals(priceConfig.discount2)||(TextUtils.isEmpty(priceConfig.discount2))){
                discountLayout2.setVisibility(View.GONE);
            }else {
                discountLayout2.setVisibility(View.VISIBLE);
            }

            packageLayout1.setBackgroundColor(getHostActivity().getResources().getColor(R.color.color_white));
            planTitle1.setVisibility(View.INVISIBLE);
            statusIcon1.setBackground(getHostActivity().getResources().getDrawable(R.mipmap.vipbtunselect));

            if("0".equals(priceConfig.discount1) || (TextUtils.isEmpty(priceConfig.discount1))){
                discountLayout1.setVisibility(View.GONE);
            }else{
                discountLayout1.setVisibility(View.VISIBLE);
            }
        }
        try {
             readSelectedSku(getHostActivity().getResources().getString(R.string.vpn_vip_free_7_day));
            }catch (Exception e){

        }
    }

    /**
     *  恢复GP订阅的结果显示
     */
    private void restorePurchases(boolean manual) {
        // A null list counts as zero purchases. Any non-empty list counts as subscribed, whichever
        // product or state it holds.
        List<Purchase> purchase = billingManager.queryPurchases(getHostActivity());
        int totalCount = purchase == null ? 0 : purchase.size();
        // Clearing the flag means onResume and the back button no longer treat the user as
        // subscribed. The panel already on screen is left as it is.
        if(totalCount == 0) {
            PrefsManager.getInstance().putBoolean("VPNSUBSUCCESS",false);
            if(manual){
                Toast.makeText(getHostActivity(),getHostActivity().getResources().getString(R.string.no_found_vipmsg), Toast.LENGTH_SHORT).show();
            }
            logMessage("有效订阅数:0(无有效订阅)");
        } else if(totalCount == -1) {
            // 查询失败

            if(manual){
                Toast.makeText(getHostActivity(),getHostActivity().getResources().getString(R.string.no_found_vipmsg), Toast.LENGTH_SHORT).show();
            }
            logMessage("有效订阅数:-1(查询失败)");
        } else {
            // Persists the flag and swaps the plan list for the subscribed panel.
            onSubscribeSuccess();

            if(manual) {


                Toast.makeText(getHostActivity(),getHostActivity().getResources().getString(R.string.found_vipmsg), Toast.LENGTH_SHORT).show();
            }
            logMessage("有效订阅数:" + totalCount + "(具备有效订阅)");
        }
    }

    /**
     * Reached from the purchase callback, from restore and from onResume. Each call stores the
     * flag, swaps the UI and sends the success-show events again.
     */
    private void onSubscribeSuccess() {
        PrefsManager.getInstance().putBoolean("VPNSUBSUCCESS",true);
        subscribedPanel.setVisibility(View.VISIBLE);
        subscribeButton.setVisibility(View.GONE);
        packageContainer.setVisibility(View.GONE);
        ReportService.reportEvent("vip_page_sub_sucess_show");
        FirebaseTracker.getInstance().logEvent("vip_page_sub_sucess_show");

    }

    /**
     * matches() requires the whole string to be digits: "123" gives true and "12a" gives false,
     * and the empty string gives true because * allows zero digits.
     */
    private boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * A null account does nothing. Otherwise the purchase is launched first and the profile fields
     * are stored afterwards. The stored email is what later checks read to skip sign-in, and the
     * server binding runs only when that email is non-empty.
     */
    private void saveAccountInfo(GoogleSignInAccount account) {
        if(account != null) {
            reportBindResult("succ","");
            startPurchase();

            String personName = account.getDisplayName();
            String personGivenName = account.getGivenName();
            String personFamilyName = account.getFamilyName();
            String personEmail = account.getEmail();
            String personId = account.getId();
            Uri personPhoto = account.getPhotoUrl();
            PrefsManager.getInstance().putString("personName",personName);
            PrefsManager.getInstance().putString("personGivenName", personGivenName);
            PrefsManager.getInstance().putString("personFamilyName",personFamilyName);
            PrefsManager.getInstance().putString("personEmail",personEmail);
            PrefsManager.getInstance().putString("personId" ,personId);
            // The photo is stored only when a non-empty URI string exists, so an account without a
            // photo keeps any earlier "personPhoto" value.
            if(personPhoto != null) {
                String photoUrl = personPhoto.toString();
                if(!TextUtils.isEmpty( photoUrl)) {
                    PrefsManager.getInstance().putString("personPhoto",photoUrl);
                }
            }
            if(!TextUtils.isEmpty(personEmail)) {
                RequestControlManager.getInstance().bindGoogleAccount(getHostActivity(),personEmail);
            }
        }

    }



    /**
     * getResult throws ApiException when sign-in failed. That path reports the status code, shows
     * a toast and offers the bind dialog, whose confirm starts sign-in again.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            saveAccountInfo(account);
        } catch (ApiException e) {
            reportBindResult("error","" + e.getStatusCode());
            Toast.makeText(getHostActivity(), getResources().getString(R.string.gp_bind_exception), Toast.LENGTH_SHORT).show();
            EsLog.d("gggggggoooo","signInResult:failed code=" + e.getStatusCode());
            // 弹出弹窗引导
            showBindGpDialog(getResources().getString(R.string.bind_gp_tip));
        }
    }

    /**
     * Reports the dialog being shown, and on confirm reports the click and restarts sign-in. Both
     * events carry source "settingvip".
     */
    private void showBindGpDialog(String content) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("source", "settingvip");
            ReportService.reportEvent("allsub_no_bindgp_dialog", properties);
        }catch (Exception e) {
            e.printStackTrace();
        }

        DialogUtils.getInstance().showBdGpDialog(getHostActivity(), content,new DialogUtils.EmptyDialogCallback(){
            @Override
            public void onConfirm() {
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("source", "settingvip");
                    ReportService.reportEvent("allsub_no_bindgp_dialog_click", properties);
                }catch (Exception e) {
                    e.printStackTrace();
                }
                startGoogleSignIn();
            }
        });
    }

    /**
     * Sends the bind result as res and msg; the success path passes an empty msg and the failure
     * path passes the status code.
     */
    private void reportBindResult(String res, String msg) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("res",res);
            properties.put("msg",msg);
            ReportService.reportEvent("vip_page_bind_gp_result",properties);

        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    /**
     * Fills one plan row's name, price and title views. planName + "" turns a null name into the
     * text "null".
     */
    private void setPlanTexts(TextView name, TextView price, TextView title, String planName,String priceText, String savedPrice) {

        name.setText(planName + "");
        price.setText(priceText);
        title.setText(savedPrice);
    }

}
