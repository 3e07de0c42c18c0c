/*
 * A lazily made singleton carries static settings, so setSkus and the flags must be set before
 * connect for the product queries to use them. A successful setup queries both product lists and
 * caches the details by product id, which launchSubscription needs before it can start a flow.
 * Flow results, unacknowledged subscriptions found by queryPurchases, and failures all go out to
 * the registered listeners. A purchase is acknowledged only when at least one listener agrees and
 * auto-acknowledge is on.
 */
package com.pelvorix.vbox.main.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.pelvorix.vbox.helper.utils.EsLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One Play Billing connection for the screens that sell subscriptions. The product lists and flags
 * are set on the class first; each screen then registers its listener (init), connects, and
 * removes its listener (disconnect) before release ends the connection. Every listener hears every
 * result.
 */
public class BillingManager implements PurchasesUpdatedListener {

    /** The step a failure or error comes from. */
    public enum BillingResponseCode { SETUP, QUERY, PURCHASE, ACKNOWLEDGE }

    private static final String TAG = "BillingManager";
    /**
     * Only gates the logging in fail; listeners are told either way.
     */
    private static boolean debug;
    /**
     * Handed to listeners as a hint and also checked again in acknowledge, so while false nothing
     * is acknowledged here even if a listener returns true.
     */
    private static boolean autoAcknowledge;
    /**
     * A null list skips that type's query.
     */
    private static String[] inappSkus;
    private static String[] subsSkus;
    private static BillingManager instance;

    /**
     * Keyed by activity, so a screen has at most one listener and a second init replaces it;
     * insertion order sets the order of each broadcast.
     */
    private final Map<Activity, BillingListener> listeners = new LinkedHashMap<>();
    /**
     * Filled by querySkuDetails with both types under one key space; launchSubscription finds only
     * ids that have been cached here.
     */
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();
    private BillingClient client;

    public static void setDebugMode(boolean on) {
        debug = on;
    }

    public static void setSkus(String[] inapp, String[] subs) {
        inappSkus = inapp;
        subsSkus = subs;
    }

    /** Acknowledges bought subscriptions as soon as they are seen, as the store requires. */
    public static void setAutoAcknowledge(boolean on) {
        autoAcknowledge = on;
    }

    public static synchronized BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    /** Ends the connection; the next getInstance starts afresh. */
    public static synchronized void release() {
        // Dropping the instance also drops its listeners and cached details.
        if (instance != null && instance.client != null) {
            instance.client.endConnection();
        }
        instance = null;
    }

    /**
     * Returns this so a screen can chain init(...).connect(...).
     */
    public BillingManager init(Activity activity, BillingListener listener) {
        listeners.put(activity, listener);
        return this;
    }

    public void disconnect(Activity activity) {
        listeners.remove(activity);
    }

    public BillingManager connect(Activity activity) {
        if (client == null) {
            // Built once from the application context; this class is the purchases listener, so
            // flow results arrive in onPurchasesUpdated.
            client = BillingClient.newBuilder(activity.getApplicationContext()).setListener(this).enablePendingPurchases().build();
        }
        // On a live connection only the calling activity's listener hears setup, and the product
        // lists are not queried again.
        if (client.isReady()) {
            // told after this call returns, as a new connection tells it
            BillingListener listener = listeners.get(activity);
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onSetupFinished(true));
            }
            return this;
        }
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    fail(BillingResponseCode.SETUP, result);
                    return;
                }
                // Both queries answer later, so listeners usually get onSetupFinished before any
                // onQuerySkuDetails.
                querySkuDetails(BillingClient.SkuType.INAPP, inappSkus);
                querySkuDetails(BillingClient.SkuType.SUBS, subsSkus);
                for (BillingListener listener : listeners()) {
                    listener.onSetupFinished(true);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // No reconnect is tried here; since isReady is then false, the next connect call
                // starts a new connection.
                for (BillingListener listener : listeners()) {
                    listener.onError(BillingResponseCode.SETUP, false);
                }
            }
        });
        return this;
    }

    private void querySkuDetails(String type, String[] skus) {
        if (skus == null) {
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Arrays.asList(skus)).setType(type).build();
        client.querySkuDetailsAsync(params, (result, list) -> {
            // A null list counts as a failure and carries the result's own code.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) {
                fail(BillingResponseCode.QUERY, result);
                return;
            }
            for (SkuDetails details : list) {
                skuDetails.put(details.getSku(), details);
            }
            for (BillingListener listener : listeners()) {
                // The tag is the product type, e.g. BillingClient.SkuType.SUBS.
                listener.onQuerySkuDetails(type, list, true);
            }
        });
    }

    /** Starts the store's purchase flow for a subscription the store has listed. */
    public void launchSubscription(Activity activity, String sku) {
        // Null until the SUBS query has succeeded after a setup.
        SkuDetails details = skuDetails.get(sku);
        if (client == null || details == null) {
            // A made-up result, so listeners see ITEM_UNAVAILABLE with the sku as its debug
            // message.
            fail(BillingResponseCode.PURCHASE, new BillingResult(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, sku));
            return;
        }
        BillingResult result = client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details).build());
        // OK only means the flow was shown; its outcome arrives in onPurchasesUpdated.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            fail(BillingResponseCode.PURCHASE, result);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // A user cancelling the flow also ends here, reaching onFail as PURCHASE with code 1.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            fail(BillingResponseCode.PURCHASE, result);
            return;
        }
        for (Purchase purchase : purchases) {
            boolean acknowledge = false;
            for (BillingListener listener : listeners()) {
                // The |= calls every listener, even after one has said true; with answers false
                // then true the purchase is acknowledged.
                acknowledge |= listener.onPurchaseResult(purchase, autoAcknowledge);
            }
            if (acknowledge) {
                // acknowledge still checks the flag, the purchase state and whether it is already
                // acknowledged.
                acknowledge(purchase);
            }
        }
    }

    /**
     * The bought subscriptions the store holds for this account, or null while the store can't be
     * asked. Bought ones not yet acknowledged are handed to the listeners first.
     */
    public List<Purchase> queryPurchases(Activity activity) {
        if (client == null || !client.isReady()) {
            // null, not an empty list, so callers can tell "cannot ask" from "nothing bought".
            return null;
        }
        // Only subscriptions are asked for, so in-app purchases never appear in the result.
        Purchase.PurchasesResult result = client.queryPurchases(BillingClient.SkuType.SUBS);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || result.getPurchasesList() == null) {
            return null;
        }
        List<Purchase> bought = new ArrayList<>();
        for (Purchase purchase : result.getPurchasesList()) {
            // Pending and other states are left out of both the result and the acknowledgement.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            bought.add(purchase);
            boolean acknowledge = false;
            for (BillingListener listener : listeners()) {
                // For an acknowledged purchase the && stops before the listener, so listeners are
                // asked only about unacknowledged ones.
                acknowledge |= !purchase.isAcknowledged() && listener.onUnhandledPurchase(BillingClient.SkuType.SUBS, purchase, autoAcknowledge);
            }
            if (acknowledge) {
                acknowledge(purchase);
            }
        }
        return bought;
    }

    /** The number of bought subscriptions, or -1 while the store can't be asked. */
    public int getValidSubscriptionCount(Context context) {
        // Through queryPurchases, a count may also acknowledge and notify listeners as a side
        // effect.
        List<Purchase> bought = queryPurchases(null);
        return bought == null ? -1 : bought.size();
    }

    public String getSubsSku(int index) {
        // index must lie within the array given to setSkus.
        return subsSkus[index];
    }

    private void acknowledge(Purchase purchase) {
        // Example: with autoAcknowledge off, a purchase a listener approved is still left
        // unacknowledged.
        if (!autoAcknowledge || purchase.isAcknowledged() || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        // The answer is asynchronous; only a success reaches onAcknowledged.
        client.acknowledgePurchase(params, result -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                fail(BillingResponseCode.ACKNOWLEDGE, result);
                return;
            }
            for (BillingListener listener : listeners()) {
                listener.onAcknowledged(true);
            }
        });
    }

    private void fail(BillingResponseCode tag, BillingResult result) {
        if (debug) {
            EsLog.d(TAG, tag + " failed: " + result.getResponseCode() + " " + result.getDebugMessage());
        }
        for (BillingListener listener : listeners()) {
            // ready lets a listener tell a failure on a live connection from one with no
            // connection.
            listener.onFail(tag, result.getResponseCode(), client != null && client.isReady());
        }
    }

    private List<BillingListener> listeners() {
        // A copy, so a listener may call disconnect or init during a broadcast without breaking
        // the iteration.
        return new ArrayList<>(listeners.values());
    }
}
