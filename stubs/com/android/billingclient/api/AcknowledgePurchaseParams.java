// Stand-in for Google Play Billing, which no registry serves. It answers unpaid: it connects, the
// store lists no products and no purchases, and a purchase flow ends without a purchase. Only a
// test's own call (BillingClient.setPurchasesForTest) may set a purchase.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    private final String purchaseToken;

    private AcknowledgePurchaseParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String purchaseToken;

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams(purchaseToken);
        }
    }
}
