// Stand-in for Google Play Billing, which no registry serves. It answers unpaid: it connects, the
// store lists no products and no purchases, and a purchase flow ends without a purchase. Only a
// test's own call (BillingClient.setPurchasesForTest) may set a purchase.
package com.android.billingclient.api;

public class BillingFlowParams {
    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
