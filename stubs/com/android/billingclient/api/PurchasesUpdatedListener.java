// Stand-in for Google Play Billing, which no registry serves. It answers unpaid: it connects, the
// store lists no products and no purchases, and a purchase flow ends without a purchase. Only a
// test's own call (BillingClient.setPurchasesForTest) may set a purchase.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
