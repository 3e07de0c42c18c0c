// Stand-in for Google Play Billing, which no registry serves. It answers unpaid: it connects, the
// store lists no products and no purchases, and a purchase flow ends without a purchase. Only a
// test's own call (BillingClient.setPurchasesForTest) may set a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    private static final List<Purchase> testPurchases = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test-only: the subscriptions the store reports as bought from now on; no argument clears them. */
    public static void setPurchasesForTest(Purchase... purchases) {
        synchronized (testPurchases) {
            testPurchases.clear();
            testPurchases.addAll(Arrays.asList(purchases));
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    /**
     * Sets ready at once, before the posted callback runs, whereas the real library reports ready
     * only after its service connection is up.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected"), null);
        }
        List<Purchase> list = new ArrayList<>();
        if (SkuType.SUBS.equals(skuType)) {
            synchronized (testPurchases) {
                list.addAll(testPurchases);
            }
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), list);
    }

    /** The store offers no products, so the list is empty. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!ready) {
            post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected"), null));
            return;
        }
        // The params are ignored and every request gets an empty list, whereas the real library
        // returns details for the requested products.
        post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), Collections.emptyList()));
    }

    /** The flow starts and ends without a purchase, as when the buyer backs out. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        }
        // No purchase screen appears and the listener always gets USER_CANCELED, whereas the real
        // library opens the Play purchase dialog.
        post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "no purchase made"), null));
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (testPurchases) {
            for (Purchase purchase : testPurchases) {
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    purchase.acknowledged = true;
                    code = BillingResponseCode.OK;
                }
            }
        }
        BillingResult res = result(ready ? code : BillingResponseCode.SERVICE_DISCONNECTED, "");
        post(() -> responseListener.onAcknowledgePurchaseResponse(res));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even with no listener and without enablePendingPurchases, whereas the real
         * builder throws.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_NOT_OWNED = 8;
    }
}
