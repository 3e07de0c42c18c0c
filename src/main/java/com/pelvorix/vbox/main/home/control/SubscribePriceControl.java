/*
 * Manages subscription purchases through BillingManager for the home screen, as a shared
 * singleton. start() stores the activity and callback, then loadPrices() picks three subscription
 * SKUs from the CMS test group and connects the billing client. The inner listener receives
 * billing events: setup runs a silent subscription check, SKU queries become ProductItem lists for
 * the callback, and purchase results and failures change VIP state and send report events.
 * mActivity, priceConfig, the SKU fields and mBillingHelper are all set during start(), so
 * buildPriceList(), purchase(), checkSubscription() and release() rely on start() having run
 * first.
 */
package com.pelvorix.vbox.main.home.control;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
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
import com.pelvorix.vbox.main.home.models.ProductItem;
import com.pelvorix.vbox.main.util.PrefsManager;
import com.bellevo.ui.statistics.ReportService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribePriceControl {

    /**
     * volatile so the double-checked locking in getInstance() never hands out a half-built object.
     */
    private volatile static SubscribePriceControl instance;
    private String logTag = "SubscibePriceControl";
    /**
     * Filled by loadPrices() in the order month, middle plan, year; they stay empty strings until
     * then, and every list built here follows this order.
     */
    String skuFirst              = "";
    String skuSecond      = "";
    String skuThird = "";
    private BillingManager mBillingHelper;
    private Activity mActivity;
    /**
     * Set only by loadPrices(); buildPriceList() and onQuerySkuDetails() read its discounts, so
     * both need loadPrices() to have run.
     */
    private PriceConfigManager.PriceInfo priceConfig;
    private SubscribeCallback callback;
    /**
     * Set only when purchase() actually launches a flow and cleared by release(); it keeps the
     * all_sub_statue report to purchases made in this session.
     */
    private boolean purchaseStarted = false;

    /**
     * Double-checked lazy init: the lock is taken only while no instance exists yet.
     */
    public static SubscribePriceControl getInstance() {
        if (instance == null) {
            synchronized (SubscribePriceControl.class) {
                if (instance == null) {
                    instance = new SubscribePriceControl();
                }
            }
        }
        return instance;
    }

    /**
     * Picks the SKUs for the current test group and then connects billing with them; needs
     * mActivity, so start() sets it first.
     */
    public void loadPrices() {
        String currentCmsPriceTest = CmsVpnConfig.getVpnTestGroup();
        priceConfig = CmsVpnConfig.getPriceInfo(currentCmsPriceTest);
        // Group "A" defaults to monthly/quarterly/yearly constants, "B" to the basic set, and any
        // other group to the premium set; a non-null CMS productId always wins for its slot, so
        // with group "B" and only productId2 null, skuSecond becomes BASIC_QUARTER_SKU.
        if (currentCmsPriceTest.equals("A")) {
            skuFirst = priceConfig.productId1 == null ? AppConstants.MONTHLY_SKU_01 : priceConfig.productId1;
            skuSecond = priceConfig.productId2 == null ? AppConstants.QUARTERLY_SKU_03 : priceConfig.productId2;
            skuThird = priceConfig.productId3 == null ? AppConstants.YEARLY_SKU_01 : priceConfig.productId3;
        } else if (currentCmsPriceTest.equals("B")) {
            skuFirst = priceConfig.productId1 == null ? AppConstants.BASIC_MONTH_SKU : priceConfig.productId1;
            skuSecond = priceConfig.productId2 == null ? AppConstants.BASIC_QUARTER_SKU : priceConfig.productId2;
            skuThird = priceConfig.productId3 == null ? AppConstants.BASIC_YEAR_SKU : priceConfig.productId3;
        } else {
            skuFirst = priceConfig.productId1 == null ? AppConstants.PREMIUM_MONTH_SKU : priceConfig.productId1;
            skuSecond = priceConfig.productId2 == null ? AppConstants.PREMIUM_HALF_YEAR_SKU : priceConfig.productId2;
            skuThird = priceConfig.productId3 == null ? AppConstants.PREMIUM_YEAR_SKU : priceConfig.productId3;
        }

        EsLog.d(logTag,skuFirst+"   "+skuSecond+"  "+skuThird+"currentCmsPriceTest==="+currentCmsPriceTest);

        // Static settings are applied before getInstance().init(), so the connection starts with
        // debug mode on, these three SKUs and auto-acknowledge on.
        BillingManager.setDebugMode(true);
        BillingManager.setSkus(null, new String[]{skuFirst, skuSecond, skuThird});
        BillingManager.setAutoAcknowledge(true);
        // The result of the init/connect chain is kept as mBillingHelper; purchase() skips while
        // it is null, and checkSubscription() and release() call it directly.
        mBillingHelper = BillingManager.getInstance()
                .init(mActivity, new SubscribeListener())
                .connect(mActivity);
    }

    /**
     * Builds a fallback list from hard-coded prices and local strings; onFail() calls it to show
     * prices when store details are not available.
     */
    public List<ProductItem> buildPriceList() {

        String currentCmsPriceTest = CmsVpnConfig.getVpnTestGroup();

        // Discounts come from the CMS config, so discount1 = 20 gives "20% OFF" for the first
        // item.
        String[] discount = {priceConfig.discount1 + "% OFF", priceConfig.discount2 + "% OFF", priceConfig.discount3 + "% OFF"};
        String[] sku = {skuFirst, skuSecond, skuThird};
        String[] description;
        String[] price;
        // Groups A and C label the plans 1 month, 6 months and 1 year, group B 1 month, 3 months
        // and 1 year; only the prices differ between A and C.
        if (currentCmsPriceTest.equals("A")) {
            //控制A组订阅描述
            description = new String[]{"1" + mActivity.getResources().getString(R.string.vpn_vip_month), "6" + mActivity.getResources().getString(R.string.vpn_vip_month), "1" + mActivity.getResources().getString(R.string.vpn_vip_year)};
            price = new String[]{"US$2.99", "US$15.99", "US$25.99"};
        } else if (currentCmsPriceTest.equals("B")) {
            //控制B组订阅描述
            description = new String[]{"1" + mActivity.getResources().getString(R.string.vpn_vip_month), "3" + mActivity.getResources().getString(R.string.vpn_vip_month), "1" + mActivity.getResources().getString(R.string.vpn_vip_year)};
            price = new String[]{"US$2.99", "US$6.99", "US$25.99"};
        } else {
            //控制C组订阅描述
            description = new String[]{"1" + mActivity.getResources().getString(R.string.vpn_vip_month), "6" + mActivity.getResources().getString(R.string.vpn_vip_month), "1" + mActivity.getResources().getString(R.string.vpn_vip_year)};
            price = new String[]{"US$1.99", "US$9.99", "US$12.99"};
        }
        List<ProductItem> productItemList = new ArrayList<>();
        // The four arrays line up by index, each holding three entries, so item i joins SKU i with
        // its discount, price and description.
        for (int i = 0; i < sku.length; i++) {
            ProductItem data = new ProductItem();
            data.setDiscount(discount[i]);
            data.setPrice(price[i]);
            data.setDescription(description[i]);
            data.setSku(sku[i]);
            productItemList.add(data);
        }
        return productItemList;
    }

    /**
     * Order matters: the activity and callback must be stored before loadPrices() passes the
     * activity to init/connect.
     */
    public void start(Activity activity, SubscribeCallback callback) {
        mActivity = activity;
        setCallback(callback);
        loadPrices();
    }

    /**
     * Does nothing for an empty SKU or before start(); the flag is set before launch so a later
     * purchase result is counted as user-started.
     */
    public void purchase(String sku) {
        if (!TextUtils.isEmpty(sku) && mBillingHelper != null) {
            purchaseStarted = true;
            mBillingHelper.launchSubscription(mActivity, sku);
        }
    }

    private class SubscribeListener extends BillingListener {
        @Override
        public void onQuerySkuDetails(String tag, List<SkuDetails> skuDetails, boolean forTrade) {
            // Results where forTrade is false are ignored completely, with no callback.
            if (!forTrade) return;
            StringBuffer sb = new StringBuffer()
                    .append("查询商品信息成功" + tag + ":\n");
            // Only a non-empty subscription result builds a list; an empty one sends no callback.
            if (tag == BillingClient.SkuType.SUBS) {
                if (skuDetails.size() > 0) {
                    List<ProductItem> productItemList = new ArrayList<>();
                    String[] discount = {priceConfig.discount1 + "% OFF", priceConfig.discount2 + "% OFF", priceConfig.discount3 + "% OFF"};
                    String[] sku = {skuFirst, skuSecond, skuThird};
                    // The outer loop walks the configured SKUs, so the list keeps
                    // first/second/third order whatever order the store returns; a SKU the store
                    // did not return is left out, e.g. only the second and third found gives two
                    // items carrying discount2 and discount3.
                    for (int i = 0; i < sku.length; i++) {
                        for (int j = 0; j < skuDetails.size(); j++) {
                            SkuDetails ad = skuDetails.get(j);
                            String description = ad.getDescription();
                            String price = ad.getPrice();
                            String sku_s = ad.getSku();
                            if (sku_s.equals(sku[i])) {
                                ProductItem productItem = new ProductItem();
                                productItem.setDescription(description);
                                productItem.setPrice(price);
                                productItem.setSku(sku_s);
                                productItem.setDiscount(discount[i]);
                                productItemList.add(productItem);
                            }
                        }
                    }
                    // Store prices and descriptions are passed with success true, unlike the
                    // fallback list in onFail().
                    if (callback != null) {
                        callback.onPricesLoaded(productItemList, true);
                    }
                    EsLog.d(logTag,sb.toString());
                }
            }
        }

        @Override
        public void onSetupFinished(boolean success) {
            EsLog.d(logTag,"内购服务初始化完成");
            //查询是否有有效订阅
            checkSubscription(false);
        }

        @Override
        public boolean onUnhandledPurchase(String tag, Purchase purchase, boolean forTrade) {
            StringBuffer sb = new StringBuffer()
                    .append("检测到未处理的订单" + tag + ": " + purchase.getSku() + getPurchaseStateName(purchase.getPurchaseState()));
            EsLog.d(logTag,sb.toString());
            return true;
        }

        @Override
        public boolean onPurchaseResult(Purchase purchase, boolean forTrade) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                if (callback != null) {
                    callback.onVipStateChanged(true);
                }

                EsLog.d(logTag,"SUCCESS", purchase.getSku() + purchase.getPurchaseState());
                if (!TextUtils.isEmpty(PrefsManager.getInstance().getString("personEmail")) && purchaseStarted) {
                    //订阅成功上报
                    reportAllSubStatus("success", purchase.getSku(), purchase.getPurchaseState() + "");
                }

            }else{
                EsLog.d(logTag,"fasil", purchase.getPurchaseState());
            }
            //记录订阅结果
            reportSubResult("sur",purchase.getSku(),purchase.getPurchaseState()+"");
            return true;
        }

        @Override
        public void onAcknowledged(boolean forTrade) {
            EsLog.d(logTag,"确认购买商品成功");
            RequestControlManager.getInstance().subscribeWithServer(mActivity);
        }


        @Override
        public void onFail(BillingManager.BillingResponseCode tag, int responseCode, boolean forTrade) {
            EsLog.d(logTag,"操作失败:tag=,responseCode=" + tag.name() + "   " + responseCode);

            List<ProductItem> productItemList = buildPriceList();
            if (responseCode == 3) {
                if (callback != null) {
                    callback.onPricesLoaded(productItemList, false);
                }
            }
            if (responseCode == 1 || responseCode == 6) {
                if (callback != null) {
                    callback.onVipStateChanged(false);
                }
            }
            //记录订阅结果
            reportSubResult("fail",responseCode+"","");
            if (!TextUtils.isEmpty(PrefsManager.getInstance().getString("personEmail")) && purchaseStarted) {
                reportAllSubStatus("fail", responseCode + "", "");
            }
        }

        @Override
        public void onError(BillingManager.BillingResponseCode tag, boolean forTrade) {
            EsLog.d(logTag,"发生错误:tag=" + tag.name());
        }

    }

    /**
     * Sends the res/msg/state JSON as theme_sub_result and logs the same Firebase event on every
     * call; a JSON error only prints the stack trace.
     */
    private void reportSubResult(String eventName,String errorCode,String responseCode){
        JSONObject json = new JSONObject();
        try {
            json.put("res", eventName);
            json.put("msg", errorCode);
            json.put("state",""+responseCode);

            ReportService.reportEvent("theme_sub_result", json);
            FirebaseTracker.getInstance().logEvent("themevip_vip_sub_succ");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads purchases through mBillingHelper, so start() must have run. A null list leaves the
     * stored flag unchanged; an empty list stores VPNSUBSUCCESS false; any other size stores true
     * and turns VIP on. Toasts appear only when showToast is true.
     */
    public void checkSubscription(boolean showToast) {
        List<Purchase> purchases = mBillingHelper.queryPurchases(mActivity);
        if (purchases == null) {
            return;
        }
        int isSub = purchases.size();
        if (isSub == 0) {
            PrefsManager.getInstance().put("VPNSUBSUCCESS", false);
            if (showToast) {
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.no_found_vipmsg), Toast.LENGTH_SHORT).show();
            }
            EsLog.d(logTag,"有效订阅数:" + 0 + "(无有效订阅)");
        } else if (isSub == -1) {
            if (showToast) {
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.no_found_vipmsg), Toast.LENGTH_SHORT).show();
            }
            EsLog.d(logTag,"有效订阅数:" + -1 + "(查询失败)");
        } else {
            PrefsManager.getInstance().put("VPNSUBSUCCESS", true);
            if (callback != null) {
                callback.onVipStateChanged(true);
            }
            if (showToast) {
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.found_vipmsg), Toast.LENGTH_SHORT).show();
            }
            EsLog.d(logTag,"有效订阅数:" + isSub + "(具备有效订阅)");
        }
    }

    /**
     * Same JSON shape as reportSubResult plus a source field from THEME_KEY, sent as
     * all_sub_statue.
     */
    private void reportAllSubStatus(String eventName, String mCurrentUsageSkuId, String status) {
        JSONObject json = new JSONObject();
        try {
            json.put("res", eventName);
            json.put("msg", mCurrentUsageSkuId);
            json.put("state", "" + status);
            json.put("source", AppConstants.THEME_KEY);
            ReportService.reportEvent("all_sub_statue", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Disconnects with the stored activity, releases the static BillingManager and clears the
     * purchase flag; calling it before start() would dereference a null helper.
     */
    public void release(){
        mBillingHelper.disconnect(mActivity);
        BillingManager.release();
        purchaseStarted = false;
    }

    public void setCallback(SubscribeCallback callback) {
        this.callback = callback;
    }

    /**
     * Maps a purchase state to a name for the log; any other value gives a fixed unknown-state
     * text.
     */
    private String getPurchaseStateName(@Purchase.PurchaseState int state) {
        switch (state) {
            case Purchase.PurchaseState.PURCHASED:
                return "PURCHASED";
            case Purchase.PurchaseState.PENDING:
                return "PENDING";
            case Purchase.PurchaseState.UNSPECIFIED_STATE:
                return "UNSPECIFIED_STATE";
            default:
                return "未知状态";
        }
    }

    /**
     * onPricesLoaded tells whether the list holds store prices (true) or the hard-coded fallback
     * (false); onVipStateChanged reports the new VIP state.
     */
    public interface SubscribeCallback {
        void onPricesLoaded(List<ProductItem> priceList, boolean isLoadedSuccess);

        void onVipStateChanged(boolean vip);
    }

}
