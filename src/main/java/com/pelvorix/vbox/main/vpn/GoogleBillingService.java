/*
 * Keeps stored subscription prices and a subscribed flag in step with Google Play Billing. On
 * creation it picks three subscription product ids for the current CMS price test group, falling
 * back to app constants where the CMS gives none, and adds a fourth activity product id. It then
 * loads each id's stored JSON from preferences and connects the billing client. Once setup
 * succeeds, and again on every round of a background thread started by onStartCommand, it queries
 * details for the four products and rewrites the VPNSUBSUCCESS flag from the active subscriptions.
 * onDestroy asks that thread to stop.
 */
package com.pelvorix.vbox.main.vpn;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.cms.CmsVpnConfig;
import com.pelvorix.vbox.main.cms.PriceConfigManager;
import com.pelvorix.vbox.main.util.PrefsManager;

import java.util.ArrayList;
import java.util.List;

public class GoogleBillingService extends Service implements PurchasesUpdatedListener {
    protected static final String TAG = "GoogleBillingService";
    /**
     * Pause between polling rounds, 30000 ms being 30 seconds; each round waits this long before
     * it queries.
     */
    public static final int DELAY_MS = 30000;

    private com.android.billingclient.api.BillingClient billingClient;

    /**
     * Product ids queried by querySkuDetails and used as preference keys; A to C depend on the
     * price test group, D on the separate activity price config.
     */
    private String skuA;
    private String skuB;
    private String skuC;
    private String skuD;

    private PriceConfigManager.PriceInfo config;

    /**
     * Read once in onCreate and never refreshed, so new JSON that differs from these values is
     * written again on every later round, not just the first.
     */
    private String cachedJsonA;
    private String cachedJsonB;
    private String cachedJsonC;
    private String cachedJsonD;
    /**
     * Non-null only between startInterceptLoop and stopInterceptLoop, which keeps repeated start
     * requests to one thread.
     */
    private InterceptLoop loop;


    @Override
    public IBinder onBind(Intent intent) {
        // A plain Binder exposes no methods, so clients can bind but cannot call into the service.
        return new Binder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when clients bind again.
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The group string picks both the CMS price info and the fallback ids below; any group
        // other than A or B takes the third set.
        String currentCmsPriceTest  =  CmsVpnConfig.getVpnTestGroup();
        config = CmsVpnConfig.getPriceInfo(currentCmsPriceTest);


        if (currentCmsPriceTest.equals("A")) {
            // A CMS id replaces its fallback only when it is non-null, so an empty string from the
            // CMS is still used as the id.
            skuA = config.productId1 == null ? AppConstants.MONTHLY_SKU_01 : config.productId1;
            skuB = config.productId2 == null ? AppConstants.QUARTERLY_SKU_03 : config.productId2;
            skuC = config.productId3 == null ? AppConstants.YEARLY_SKU_01 : config.productId3;
        } else if (currentCmsPriceTest.equals("B")) {
            skuA = config.productId1 == null ? AppConstants.BASIC_MONTH_SKU : config.productId1;
            skuB = config.productId2 == null ? AppConstants.BASIC_QUARTER_SKU : config.productId2;
            skuC = config.productId3 == null ? AppConstants.BASIC_YEAR_SKU : config.productId3;
        } else {
            skuA = config.productId1 == null ? AppConstants.PREMIUM_MONTH_SKU : config.productId1;
            skuB = config.productId2 == null ? AppConstants.PREMIUM_HALF_YEAR_SKU : config.productId2;
            skuC = config.productId3 == null ? AppConstants.PREMIUM_YEAR_SKU : config.productId3;
        }

        cachedJsonA = PrefsManager.getInstance().getString(skuA);
        cachedJsonB = PrefsManager.getInstance().getString(skuB);
        cachedJsonC = PrefsManager.getInstance().getString(skuC);
        // The activity config may be absent; a null config or a null id both fall back to the
        // activity constant.
        PriceConfigManager.PriceInfo configD = CmsVpnConfig.getPriceInfoD();
        String activityProductId = configD == null ? null : configD.productId1;
        skuD = activityProductId == null ? AppConstants.ACTIVITY_PRICE_SKU : activityProductId;
        cachedJsonD = PrefsManager.getInstance().getString(skuD);
        EsLog.d(TAG, skuA + "   "+skuB+ "  "+skuC +  "currentCmsPriceTest===" + currentCmsPriceTest);
        // Connecting is asynchronous; the first queries run only from the setup callback after an
        // OK response.
        connect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only clears the running flag; the worker thread is not interrupted, so it ends after its
        // current sleep and round.
        stopInterceptLoop();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        startInterceptLoop();

        // 1 is Service.START_STICKY, so after the system kills the service it is recreated and
        // onStartCommand runs again, restarting the loop.
        return 1;
    }

    private void connect() {
        // The client is built once and reused by every reconnect; setListener(this) sends purchase
        // updates to onPurchasesUpdated.
        if(billingClient == null){
            billingClient = com.android.billingclient.api.BillingClient.newBuilder(this)
                    .setListener(this)
                    .enablePendingPurchases().build();
        }
        try{
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // The billing client is ready.
                        // You can query product details and purchases here.
                        EsLog.d(TAG, "Connection success===");
                        querySkuDetails();
                        restorePurchases();
                    } else {
                        EsLog.d(TAG, " Connection fail===" +  billingResult.getResponseCode()  + billingResult.getDebugMessage());
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Try to restart the connection right away.
                    connect();
                }
            });
        }catch (Exception e){

        }

    }


    /**
     * Reads subscriptions synchronously and stores whether any is PURCHASED; when the client is
     * not ready it only starts a reconnect, and a null or non-OK result leaves the stored flag
     * unchanged.
     */
    private void restorePurchases() {
        //订阅的商品的所有订单
        if (!billingClient.isReady()) {
            connect();
            return;
        }
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (result == null) {
            return;
        }
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return;
        }
        List<Purchase> purchases = result.getPurchasesList();
        // An OK result with no purchases counts as not subscribed, so the flag is cleared.
        if (purchases == null || purchases.isEmpty()) {
            EsLog.d(TAG, "purchase===无订阅");
            PrefsManager.getInstance().putBoolean("VPNSUBSUCCESS", false);
            return;
        }

        if (purchases.size() > 0) {
            // Pending purchases do not count: one PENDING plus one PURCHASED still stores true,
            // while only PENDING ones store false.
            boolean subscribed = false;
            for (int i = 0; i < purchases.size(); i++) {
                Purchase purchase = purchases.get(i);
                if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    subscribed = true;
                }
                EsLog.d(TAG, "purchase===" + (purchase == null ? null : purchase.getSku()));
            }
            PrefsManager.getInstance().putBoolean("VPNSUBSUCCESS", subscribed);

        }
    }



    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

    }

    /**
     * Stores each returned product's JSON under its product id; when the client is missing or not
     * ready it reconnects instead, and the setup callback then runs this query.
     */
    private void querySkuDetails() {
        if (billingClient == null) {
            connect();
            return;
        }
        if (billingClient.isReady()) {
            List<String> skuList = new ArrayList<>();
            skuList.add(skuA);
            skuList.add(skuB);
            skuList.add(skuC);
            skuList.add(skuD);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            //订阅 SkuType.SUBS   一次性消耗型SkuType.INAPP
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
            // The callback arrives later on a billing library thread; products absent from the
            // returned list keep their stored JSON.
            billingClient.querySkuDetailsAsync(params.build(), (billingResult, skuDetailsList) -> {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null) {
                    EsLog.d(TAG, "查询失败");
                    return;
                }
                // Process the result.
                for (int i = 0; i < skuDetailsList.size(); i++) {
                    SkuDetails skuDetails = skuDetailsList.get(i);
                    String jsonstring = skuDetails.getOriginalJson();
                    String skuCode = skuDetails.getSku();
                    // Ids are matched in order A, B, C, D; if two ids are equal, only the first
                    // matching branch runs, and both share one preference key.
                    if (skuCode.equals(skuA)) {
                        if (!jsonstring.equals(cachedJsonA)) {
                            PrefsManager.getInstance().putString(skuA, jsonstring);
                        }
                    } else if (skuCode.equals(skuB)) {
                        if (!jsonstring.equals(cachedJsonB)) {
                            PrefsManager.getInstance().putString(skuB, jsonstring);
                        }

                    } else if (skuCode.equals(skuC)) {
                        if (!jsonstring.equals(cachedJsonC)) {
                            PrefsManager.getInstance().putString(skuC, jsonstring);
                        }
                    } else if (skuCode.equals(skuD)) {
                        if (!jsonstring.equals(cachedJsonD)) {
                            PrefsManager.getInstance().putString(skuD, jsonstring);
                        }
                    }
                    EsLog.d(TAG, "sku===" + skuCode + "  OriginalJson==" + skuDetails.getOriginalJson());
                }
            });
        } else {
            connect();
        }
    }

    /**
     * Does nothing while a loop exists, so each onStartCommand after the first reuses the running
     * thread.
     */
    public void startInterceptLoop(){
        if(loop != null){
            return;
        }
        loop = new InterceptLoop();
        loop.start();
    }

    public void stopInterceptLoop(){
        if(loop != null){
            // Dropping the loop lets a later start build a fresh one, since a Java Thread cannot
            // be started twice.
            loop.stop();
            loop = null;
        }
    }
    /**
     * Owns one worker thread that repeats the billing refresh for as long as running stays true.
     */
    private class InterceptLoop{
        /**
         * Volatile so the worker sees a stop() made from the service's main thread.
         */
        private volatile boolean running = false;

        private Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running){


                    try{
                        // The first loop round comes 30 seconds after start; the setup callback
                        // has usually run one round before that.
                        Thread.sleep(DELAY_MS);
                        // Runs off the main thread, where the blocking queryPurchases call in
                        // restorePurchases is allowed.
                        querySkuDetails();
                        restorePurchases();

                    }catch (InterruptedException e){
                        // An interrupt only prints the trace; the loop keeps going while running
                        // is still true.
                        e.printStackTrace();
                    }
                }
            }
        },"InterceptServiceLoop");

        void stop(){
            running = false;
        }
        void start(){
            // Guards the single thread against a second start, which Thread.start would reject.
            if(running){
                return;
            }
            running = true;
            thread.start();
        }
    }
}
