package com.pelvorix.vbox.main.billing;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * What a screen hears from BillingManager, always on the main thread. The tag names the step that
 * failed; the int is the store's response code (1 cancelled, 3 billing unavailable).
 */
public abstract class BillingListener {

    /** The store's details of the listed products of one type (BillingClient.SkuType). */
    public abstract void onQuerySkuDetails(String tag, List<SkuDetails> skuDetails, boolean success);

    /** The connection is up; purchases may be queried. */
    public abstract void onSetupFinished(boolean success);

    /** A bought product found not yet acknowledged; true lets it be acknowledged now. */
    public boolean onUnhandledPurchase(String tag, Purchase purchase, boolean autoAcknowledge) {
        return true;
    }

    /** A purchase the store reports after a purchase flow; true lets it be acknowledged. */
    public abstract boolean onPurchaseResult(Purchase purchase, boolean autoAcknowledge);

    public abstract void onAcknowledged(boolean success);

    public abstract void onFail(BillingManager.BillingResponseCode tag, int responseCode, boolean ready);

    public abstract void onError(BillingManager.BillingResponseCode tag, boolean ready);
}
