// Stand-in for Google Play Billing, which no registry serves. It answers unpaid: it connects, the
// store lists no products and no purchases, and a purchase flow ends without a purchase. Only a
// test's own call (BillingClient.setPurchasesForTest) may set a purchase.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** A purchase, in JSON with productId, purchaseState (a PurchaseState value), purchaseToken and acknowledged. */
public class Purchase {
    private final JSONObject json;
    boolean acknowledged;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.json = new JSONObject(originalJson);
        this.acknowledged = json.optBoolean("acknowledged");
    }

    public String getSku() {
        return json.optString("productId");
    }

    public @PurchaseState int getPurchaseState() {
        return json.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchases;

        public PurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
            this.billingResult = billingResult;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
