// Stand-in for Google Play Billing, which no registry serves. It answers unpaid: it connects, the
// store lists no products and no purchases, and a purchase flow ends without a purchase. Only a
// test's own call (BillingClient.setPurchasesForTest) may set a purchase.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** A product as the store describes it, in JSON with productId, price, description, price_currency_code and price_amount_micros. */
public class SkuDetails {
    private final String originalJson;
    private final JSONObject json;

    public SkuDetails(String originalJson) throws JSONException {
        this.originalJson = originalJson;
        this.json = new JSONObject(originalJson);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public String getDescription() {
        return json.optString("description");
    }

    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }

    public long getPriceAmountMicros() {
        return json.optLong("price_amount_micros");
    }
}
