/*
 * Provides a developer test screen: a vertical list of numbered entries where the clicked position
 * picks one action, such as showing dialogs, writing test-mode preferences, Google sign-in or
 * sign-out, launching a subscription, opening other screens, or connecting through the VPN SDK.
 * onCreate builds the list and the two status labels before it sets up the sign-in client and the
 * billing manager, because billing callbacks write into the log label and relabel list entry 15.
 * Sign-in and VPN-permission results come back through onActivityResult, told apart by their
 * request codes. Billing events are timestamped into one shared log buffer, and the whole buffer
 * is shown in the subscription label.
 */
package com.pelvorix.vbox.main.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.net.VpnService;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.pelvorix.vbox.client.install.VirtualCore;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.billing.BillingListener;
import com.pelvorix.vbox.main.billing.BillingManager;
import com.pelvorix.vbox.main.client.assistant.floatmenu.FloatMenu;
import com.pelvorix.vbox.main.cms.CmsVpnConfig;
import com.pelvorix.vbox.main.cms.GuideNotifyManager;
import com.pelvorix.vbox.main.cms.PriceConfigManager;
import com.pelvorix.vbox.main.home.control.RecommendManager;
import com.pelvorix.vbox.main.lock.PasswordManager;
import com.pelvorix.vbox.main.lock.ResetGuideNumberActivity;
import com.pelvorix.vbox.main.lock.VerifyNumberActivity;
import com.pelvorix.vbox.main.rate.RateDialogFragment;
import com.pelvorix.vbox.main.supershow.GifConversionHelper;
import com.pelvorix.vbox.main.util.AppUiUtils;
import com.pelvorix.vbox.main.util.CountryUtils;
import com.pelvorix.vbox.main.util.DialogUtils;
import com.pelvorix.vbox.main.vpn.VpnMainActivity;
import com.pelvorix.vbox.main.vpn.VpnNotSupportActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.caltavik.auro.vsdk.AuroVSDK;
import com.caltavik.auro.vsdk.Exception.SDKErrorException;
import com.caltavik.auro.vsdk.listener.ServiceCallBack;
import com.caltavik.auro.vsdk.vpn.Proxy;

import tracking.events.EventTracker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The view, client and manager fields are set in onCreate; proxyList and selectedProxy stay null
 * until the VPN SDK entry (25) is clicked.
 */
public class TestActivity extends EsActivity {

    private RecyclerView recyclerView;
    private TextView signInText;
    private MenuAdapter adapter;
    /**
     * Labels shown by the adapter, which keeps this same list, so setting an element and calling
     * notifyDataSetChanged changes the visible label. A label's index is also the switch case that
     * runs when it is clicked.
     */
    private List<String> menuItems;
    /**
     * Request code sent with the sign-in intent; onActivityResult matches it to pass the result to
     * handleSignInResult.
     */
    private static final int REQUEST_SIGN_IN = 9001;
    private GoogleSignInClient googleSignInClient;
    private BillingManager billingManager;
    private TextView subsDetailText;
    /**
     * Collects every appendLog entry; the whole buffer is written into subsDetailText each time.
     */
    private StringBuffer logBuffer = new StringBuffer();
    private AuroVSDK vpnSdk;
    private List<Proxy> proxyList;
    private Proxy selectedProxy;
    /**
     * Registered on the VPN SDK in connectFirstProxy just before connect, so it receives the state
     * and traffic updates for that connection.
     */
    private ServiceCallBack serviceCallBack = new ServiceCallBack() {
        @Override
        public void stateChanged(int i, String s, String msg) {
            String result = "state: " + i + ", ip: " + s + ", msg: " + msg;
        }

        @Override
        public void trafficUpdated(long txRate, long rxRate, long txTotal, long rxTotal) {
            String result = "txRate: " + txRate + ", rxRate: " + rxRate + ", txTotal: " + txTotal + " rxTotal: " + rxTotal;
        }
    };

    /**
     * Request code sent with the VPN permission intent from entry 25.
     */
    private static int vpnRequestCode = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from signing in from the sign in button.
        if (requestCode == REQUEST_SIGN_IN) {
            // The returned task is already complete, so handleSignInResult can read its result
            // without waiting.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }

        // vpnRequestCode is 1 and REQUEST_SIGN_IN is 9001, so the two results never collide. This
        // branch runs only when the VPN permission was granted, and connectFirstProxy does nothing
        // until printProxyList has filled proxyList.
        if (requestCode == vpnRequestCode && resultCode == Activity.RESULT_OK) {
            connectFirstProxy();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        // initViews runs first because the sign-in and billing code below, and the callbacks they
        // trigger, write into signInText, subsDetailText, menuItems and adapter, which it assigns.
        initViews();
        initGoogleClient(this);
        initBilling();

        // Bound to the application rather than to this activity; entry 25 and connectFirstProxy
        // use this instance.
        vpnSdk = AuroVSDK.getInstance(this.getApplication());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null only if initBilling did not finish. disconnect runs before the static release so
        // this activity's connection is closed before the manager is dropped.
        if (billingManager != null) {
            billingManager.disconnect(this);
            BillingManager.release();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the label from the cached account each time the activity becomes visible; a
        // null account, meaning no one is signed in, shows the failure text.
        updateSignInUi(GoogleSignIn.getLastSignedInAccount(this));
    }

    private void initGoogleClient(Activity con) {
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // Uses the default sign-in options plus the e-mail scope; startSignIn and signOut both go
        // through this client.
        googleSignInClient = GoogleSignIn.getClient(con, signInOptions);
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled. In that case the
            // label shows the failure code.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            updateSignInUi(account);
        } catch (ApiException e) {
            String msg = "signInResult:failed code=" + e.getStatusCode();
            signInText.setText(msg);
        }
    }

    private void updateSignInUi(GoogleSignInAccount acc) {
        // With an account, its id, e-mail and name parts are joined into one label; with null, the
        // failure text is shown.
        if (acc != null) {
            String personName = acc.getDisplayName();
            String personGivenName = acc.getGivenName();
            String personFamilyName = acc.getFamilyName();
            String personEmail = acc.getEmail();
            String personId = acc.getId();
            Uri personPhoto = acc.getPhotoUrl();
            String result = "personId=====" + personId + "  personEmail=====" + personEmail + "    personName====== " + personName + "  personGivenName===" + personGivenName + "  personFamilyName====" + personFamilyName;
            signInText.setText("sign success   " + result);
        } else {
            signInText.setText("sign false");
        }
    }

    private void startSignIn() {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        // The result arrives in onActivityResult under REQUEST_SIGN_IN.
        startActivityForResult(signInIntent, REQUEST_SIGN_IN);
    }

    private void signOut() {
        // The label is reset only when the sign-out task completes, and onComplete runs for both
        // success and failure; the listener is tied to this activity's lifecycle.
        googleSignInClient.signOut()
                .addOnCompleteListener(this,
                        new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                updateSignInUi(null);
                            }
                        });
    }

    private void initViews() {
        recyclerView = findViewById(R.id.test_id_recyclerview);
        signInText = findViewById(R.id.sign_type);
        subsDetailText = findViewById(R.id.subs_detail);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The number at the start of each label matches its index and its switch case below; entry
        // 15 is later relabelled by the billing callback with a price.
        menuItems = new ArrayList<>();
        menuItems.add("0.测试rate评五星功能");
        menuItems.add("1.新方案精品推荐");
        menuItems.add("2.老方案精品推荐");
        menuItems.add("3.权限弹窗");
        menuItems.add("4.vip会员弹窗");

        menuItems.add("5.推荐位默认开启");
        menuItems.add("6.关闭推荐位默认");

        menuItems.add("7.Whats NEW展示");
        menuItems.add("8.多语测试悬浮窗引导");
        menuItems.add("9.授权页面展示");
        menuItems.add("10.测试表情1分享文案ABTEST");
        menuItems.add("11.测试表情2分享文案ABTEST");
        menuItems.add("12.测试表情3分享文案ABTEST");
        menuItems.add("13.google sign");
        menuItems.add("14.google out");
        menuItems.add("15.发起订阅：");

        menuItems.add("16.隐私空间");
        menuItems.add("17.vpn");

        menuItems.add("18.价格订阅TestA");
        menuItems.add("19.价格订阅TestB");
        menuItems.add("20.价格订阅TestC");
        menuItems.add("21.查看订阅活动开关");
        menuItems.add("22.当前国家(网络)");
        menuItems.add("23.不支持vpn页面");
        menuItems.add("24.dev重置");
        menuItems.add("25.vpn sdk");
        menuItems.add("26.bind gp dialog");
        menuItems.add("27.流量不足引导弹窗");
        menuItems.add("28.邀请码引导弹窗");
        menuItems.add("29.通知1");
        menuItems.add("30.facebook弹窗");
        menuItems.add("31.test crash");
        adapter = new MenuAdapter(menuItems);
        recyclerView.setAdapter(adapter);
        // Set right after setAdapter, before any click can arrive; each click passes its bound
        // position to this switch.
        adapter.setOnItemClickListener(new MenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                switch (position) {
                    case 0:
                        RateDialogFragment.showRateDialog(TestActivity.this);
                        break;
                    case 1:
                        // commit writes synchronously; entry 2 writes B under the same key.
                        TestActivity.this.getSharedPreferences("APK_TEST_MMODE", 0).edit().putString("APP_HOME_RECOMMEND_TEST_MMODE", "A").commit();
                        break;
                    case 2:
                        TestActivity.this.getSharedPreferences("APK_TEST_MMODE", 0).edit().putString("APP_HOME_RECOMMEND_TEST_MMODE", "B").commit();
                        break;
                    case 3:
                        DialogUtils.getInstance().showPermissionDialog(TestActivity.this, "测试");
                        break;
                    case 4:
                        DialogUtils.getInstance().showVipDialog(TestActivity.this, "测试", new DialogUtils.EmptyDialogCallback());
                        break;
                    case 5:
                        RecommendManager.getInstance().setRecommendTest(0);
                        break;
                    case 6:
                        RecommendManager.getInstance().setRecommendTest(1);
                        break;
                    case 7:
                        EventTracker.track("main_show_whats_new");
                        break;
                    case 8:
                        // The menu view is created with the virtual core's context and added on
                        // top of this activity's content, as wide as the screen, 200 dp high and
                        // anchored to the bottom.
                        FloatMenu floatMenu = new FloatMenu(VirtualCore.get().getContext());
                        WindowManager.LayoutParams param = new WindowManager.LayoutParams();
                        param.width = AppUiUtils.getScreenWidth();
                        param.height = AppUiUtils.dpToPx(200);
                        param.gravity = Gravity.BOTTOM;
                        // 下面属性防止获取焦点
                        param.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                        param.format = PixelFormat.RGBA_8888;
                        getWindow().addContentView(floatMenu, param);
                        break;
                    case 9:
                        EventTracker.track("sticker_grant_authorization");
                        break;
                    case 10:
                        // Entries 10 to 12 each ask the helper for the caption of one id and show
                        // it in a toast.
                        String gifKeyword = new GifConversionHelper(TestActivity.this).caption("1001");
                        Toast.makeText(TestActivity.this, gifKeyword, Toast.LENGTH_LONG).show();
                        break;
                    case 11:
                        String gifKeyword2 = new GifConversionHelper(TestActivity.this).caption("1002");
                        Toast.makeText(TestActivity.this, gifKeyword2, Toast.LENGTH_LONG).show();
                        break;
                    case 12:
                        String gifKeyword3 = new GifConversionHelper(TestActivity.this).caption("1003");
                        Toast.makeText(TestActivity.this, gifKeyword3, Toast.LENGTH_LONG).show();
                        break;
                    case 13:
                        TestActivity.this.startSignIn();
                        break;
                    case 14:
                        TestActivity.this.signOut();
                        break;
                    case 15:
                        // Index 0 picks the first subscription SKU known to billingManager; its
                        // price is put on this entry's label by onQuerySkuDetails.
                        billingManager.launchSubscription(TestActivity.this, billingManager.getSubsSku(0));
                        break;
                    case 16:
                        // With a password set, the verify screen opens; otherwise the reset flow
                        // opens with SkipVerifyOldPassword set to true, since there is no old
                        // password to check.
                        if (PasswordManager.hasPassword()) {
                            Intent intent = new Intent(TestActivity.this, VerifyNumberActivity.class);
                            TestActivity.this.startActivity(intent);
                        } else {
                            Intent intent = new Intent(TestActivity.this, ResetGuideNumberActivity.class);
                            intent.putExtra("SkipVerifyOldPassword", true);
                            TestActivity.this.startActivity(intent);
                        }
                        break;
                    case 17:
                        Intent intent = new Intent(TestActivity.this, VpnMainActivity.class);
                        TestActivity.this.startActivity(intent);
                        break;
                    case 18: {
                        // The test group letter is stored first, then the price info for that same
                        // letter is read and its first product id is shown; entries 19 and 20
                        // repeat this with B and C.
                        TestActivity.this.getSharedPreferences("vpn_magic_private", 0).edit().putString("KEY_CMS_VPN_TEST", "A").commit();

                        PriceConfigManager.PriceInfo priceInfo = CmsVpnConfig.getPriceInfo("A");
                        Toast.makeText(TestActivity.this, "pid  " + priceInfo.productId1, Toast.LENGTH_LONG).show();
                        break;
                    }
                    case 19: {
                        TestActivity.this.getSharedPreferences("vpn_magic_private", 0).edit().putString("KEY_CMS_VPN_TEST", "B").commit();
                        PriceConfigManager.PriceInfo priceInfo = CmsVpnConfig.getPriceInfo("B");
                        Toast.makeText(TestActivity.this, "pid  " + priceInfo.productId1, Toast.LENGTH_LONG).show();
                        break;
                    }

                    case 20: {
                        TestActivity.this.getSharedPreferences("vpn_magic_private", 0).edit().putString("KEY_CMS_VPN_TEST", "C").commit();
                        PriceConfigManager.PriceInfo priceInfo = CmsVpnConfig.getPriceInfo("C");
                        Toast.makeText(TestActivity.this, "pid  " + priceInfo.productId1, Toast.LENGTH_LONG).show();
                        break;
                    }
                    case 21: {
                        // Shows the activity number and the switch flag of price info D, without
                        // writing any test group.
                        PriceConfigManager.PriceInfo priceInfo = CmsVpnConfig.getPriceInfoD();
                        Toast.makeText(TestActivity.this, "actNo " + priceInfo.activeNo + "  sw:" + priceInfo.switchOn, Toast.LENGTH_LONG).show();
                        break;
                    }
                    case 22: {
                        // Shows the country taken from the network next to the country code the
                        // app uses, so the two can be compared.
                        String netCountry = CountryUtils.getNetCountry();
                        String currentCountry = CountryUtils.getCountryCode();
                        Toast.makeText(TestActivity.this, "net:" + netCountry + " curr:" + currentCountry, Toast.LENGTH_LONG).show();
                        break;
                    }
                    case 23:
                        Intent vpnnot = new Intent(TestActivity.this, VpnNotSupportActivity.class);
                        TestActivity.this.startActivity(vpnnot);
                        break;
                    case 24:
                        // Clears the developer flag in the VPN config.
                        CmsVpnConfig.setDeveloper(false);
                        Toast.makeText(TestActivity.this, "dev reset", Toast.LENGTH_LONG).show();
                        break;
                    case 25:
                        // Lists the proxies, then asks for the VPN permission; its result connects
                        // the first proxy (onActivityResult).
                        try {
                            printProxyList();
                            // prepare returns null when the permission is already granted, so the
                            // connection starts at once; otherwise the result of the system dialog
                            // comes back under vpnRequestCode.
                            Intent prepare = VpnService.prepare(TestActivity.this);
                            if (prepare != null) {
                                startActivityForResult(prepare, vpnRequestCode);
                            } else {
                                connectFirstProxy();
                            }
                        } catch (SDKErrorException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 26:
                        DialogUtils.getInstance().showBindGpDialog(TestActivity.this, new DialogUtils.EmptyDialogCallback() {
                            @Override
                            public void onConfirm() {
                            }
                        });
                        break;
                    case 27:
                        DialogUtils.getInstance().showInsufficientTrafficDialog(TestActivity.this, new DialogUtils.EmptyDialogCallback());
                        break;
                    case 28:
                        DialogUtils.getInstance().showRetainDialog(TestActivity.this, "测试的哈哈哈", new DialogUtils.EmptyDialogCallback());
                        break;
                    case 29:
                        GuideNotifyManager.maybeShowNotify(TestActivity.this);
                        break;
                    case 30:
                        // Shows the dialog and a toast with the themetips string together.
                        JoinUsDialog.display(TestActivity.this);
                        Toast.makeText(TestActivity.this, getString(R.string.themetips), Toast.LENGTH_LONG).show();
                        break;
                    case 31:
                        // Thrown from the click listener and not caught here, so it leaves the
                        // handler to exercise crash handling; no break follows because the line
                        // after a throw cannot be reached.
                        throw new RuntimeException("test crash");

                    default:
                        break;
                }
            }
        });
    }

    private void initBilling() {
        // The static settings are applied before getInstance().init(...).connect(...), which
        // returns the manager kept in billingManager; BillingCallback then reports setup, queries
        // and purchases through appendLog.
        BillingManager.setDebugMode(true);
        BillingManager.setSkus(null, new String[]{"test_bill"});
        BillingManager.setAutoAcknowledge(true);
        billingManager = BillingManager.getInstance().init(this, new BillingCallback()).connect(this);
    }

    /**
     * Each callback turns one billing event into a log entry; only onQuerySkuDetails also changes
     * the menu.
     */
    private class BillingCallback extends BillingListener {
        @Override
        public void onQuerySkuDetails(String type, List<SkuDetails> skuDetailsList, boolean clientReady) {
            // When the client is not ready, nothing is logged or changed.
            if (!clientReady) {
                return;
            }
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("查询商品信息成功" + type + ":\n");
            // Lines are separated, not ended: for two SKUs the text is the header, "a , price1", a
            // newline, then "b , price2", with no newline after the last one.
            for (int i = 0; i < skuDetailsList.size(); i++) {
                SkuDetails skuDetails = skuDetailsList.get(i);
                stringBuffer.append(String.format(Locale.getDefault(), "%s , %s", skuDetails.getSku(), skuDetails.getPrice()));
                if (i != skuDetailsList.size() - 1) {
                    stringBuffer.append("\n");
                }

            }
            appendLog(stringBuffer.toString());
            // For subscriptions with at least one result, entry 15 is relabelled with the first
            // SKU's price and the list is redrawn; an empty list leaves the label unchanged.
            if (type == BillingClient.SkuType.SUBS) {
                if (skuDetailsList.size() > 0) {
                    String btnText = String.format("发起订阅:%s", skuDetailsList.get(0).getPrice());
                    menuItems.set(15, btnText);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onSetupFinished(boolean clientReady) {
            appendLog("内购服务初始化完成");
            // The count of valid subscriptions is logged once setup finishes, whatever the value
            // of clientReady.
            showSubscriptionCount();

        }

        @Override
        public boolean onUnhandledPurchase(String type, Purchase purchaseHistory, boolean clientReady) {
            // purchaseStateName turns the numeric state into a word for the log line, after the
            // type and the SKU.
            StringBuffer stringBuffer = new StringBuffer()
                    .append("检测到未处理的订单" + type + ": " + purchaseHistory.getSku() +
                            purchaseStateName(purchaseHistory.getPurchaseState()));
            appendLog(stringBuffer.toString());
            return true;
        }

        @Override
        public boolean onPurchaseResult(Purchase purchase, boolean isAutoAcknowledged) {
            StringBuffer stringBuffer = new StringBuffer();
            // Any state other than PURCHASED, such as PENDING, is logged as not yet paid.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                stringBuffer.append("购买成功:");
            } else {
                stringBuffer.append("暂未支付:");
            }
            stringBuffer.append(String.format(Locale.getDefault(), "%s \n", purchase.getSku()));
            appendLog(stringBuffer.toString());

            return true;
        }

        @Override
        public void onAcknowledged(boolean clientReady) {
            appendLog("确认购买商品成功");
        }

        @Override
        public void onFail(BillingManager.BillingResponseCode code, int responseCode, boolean clientReady) {
            appendLog("操作失败:tag=" + ",responseCode=" + code.name() + "   " + responseCode);
        }

        @Override
        public void onError(BillingManager.BillingResponseCode code, boolean clientReady) {
            appendLog("发生错误:tag=" + code.name());
        }
    }

    private void appendLog(String text) {
        String timeStamp = currentTimeText();
        // Each entry is the time, the text and a blank line, for example "14:03:07.042", then the
        // text, then an empty line. The full buffer, not just the new entry, is then set on the
        // label.
        String line = String.format(Locale.getDefault(), "%s\n%s\n\n", timeStamp, text);
        logBuffer.append(line);
        subsDetailText.setText(logBuffer.toString());
    }

    private String currentTimeText() {
        Date dt = new Date();
        // The default formatter is cast to SimpleDateFormat so its pattern can be replaced with
        // hours, minutes, seconds and milliseconds.
        SimpleDateFormat formatter = (SimpleDateFormat) DateFormat.getInstance();
        formatter.applyPattern("HH:mm:ss.SSS");
        String time = formatter.format(dt);
        return time;
    }

    private String purchaseStateName(int purchaseState) {
        // States other than the three listed fall through to a fallback word and do not throw.
        switch (purchaseState) {
            case Purchase.PurchaseState.PENDING:
                return "PENDING";
            case Purchase.PurchaseState.PURCHASED:
                return "PURCHASED";
            case Purchase.PurchaseState.UNSPECIFIED_STATE:
                return "UNSPECIFIED_STATE";
        }
        return "未知状态";
    }

    private void showSubscriptionCount() {
        int activeCount = billingManager.getValidSubscriptionCount(this);
        // Branches on the returned count: 0 and -1 each get their own message, and any other value
        // is logged as a count of valid subscriptions.
        if (activeCount == 0) {
            appendLog("有效订阅数:0(无有效订阅)");
        } else if (activeCount == -1) {
            appendLog("有效订阅数:-1(查询失败)");
        } else {
            appendLog("有效订阅数:" + activeCount + "(具备有效订阅)");
        }
    }

    /**
     * Static, so it holds no reference to the activity; it puts each string of the shared list
     * into one row and passes taps on to the listener.
     */
    private static class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

        List<String> items;
        public MenuAdapter(List<String> items) {
            this.items = items;
        }

        class MenuViewHolder extends RecyclerView.ViewHolder {

            TextView titleView;

            public MenuViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.test_activity_tv);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        private OnItemClickListener listener;

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_test_item, null, false);
            return new MenuViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MenuViewHolder holder, int position) {
            String item = items.get(position);
            holder.titleView.setText(item);
            // The listener sits on the title view and keeps the position from bind time; the list
            // is never reordered, so that position is still the right switch index when the click
            // happens.
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, position);
                }
            });
        }

        public interface OnItemClickListener {
            void onItemClick(View v, int position);
        }
    }

    // vpn sdk ------------------------

    private void printProxyList() throws SDKErrorException {
        // Stored for connectFirstProxy; getProxyList can throw SDKErrorException, which entry 25
        // catches.
        proxyList = vpnSdk.getProxyList();
        for (Proxy proxy : proxyList) {
            String ip = proxy.ip;
            String cc = proxy.countryCode;
            String msg = "Proxy IP: " + ip + "    Country: " + cc;
        }
    }

    private void connectFirstProxy() {
        // Returns without connecting when printProxyList has not run or found no proxies.
        if (proxyList == null || proxyList.isEmpty()) return;

        try {
            selectedProxy = proxyList.get(0);
            // The callback is set before connect, so state changes from this connection reach it.
            vpnSdk.setServiceCallBack(serviceCallBack);
            vpnSdk.connect(selectedProxy);
        } catch (SDKErrorException e) {
            e.printStackTrace();
        }
    }
}
