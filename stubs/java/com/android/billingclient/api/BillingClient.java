// Stand-in for the Play Billing Library (4.x) class com.android.billingclient.api.BillingClient. The Play
// Store is absent here, so the user is unpaid: the client connects, lists the purchases of the owned list
// (empty; only a test's own addTestPurchase call adds one), gives details with a price for each SKU asked,
// and a purchase flow ends with USER_CANCELED. Every answer is posted on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    private static final Map<String, List<Purchase>> owned = new HashMap<>();
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    /** For tests only: the store answers as if the user owned this purchase of the given SKU type. */
    public static synchronized void addTestPurchase(String skuType, Purchase purchase) {
        owned.computeIfAbsent(skuType, k -> new ArrayList<>()).add(purchase);
    }

    /** For tests only: forgets the purchases added by addTestPurchase. */
    public static synchronized void clearTestPurchases() {
        owned.clear();
    }

    /**
     * The context is ignored and nothing is bound in this stub, unlike the library's client, which
     * binds to the store app's service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Always reports OK here, even with no store present, where the library reports an error such
     * as BILLING_UNAVAILABLE.
     */
    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        if (!ready) {
            post(() -> listener.onQueryPurchasesResponse(disconnected(), new ArrayList<>()));
            return;
        }
        List<Purchase> purchases;
        synchronized (BillingClient.class) {
            purchases = new ArrayList<>(owned.getOrDefault(skuType, new ArrayList<>()));
        }
        post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases));
    }

    /**
     * Every SKU asked for gets details priced $1.99, even an unknown one, which the library would
     * leave out of the list.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!ready) {
            post(() -> listener.onSkuDetailsResponse(disconnected(), null));
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.getSkusList())
                details.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", params.getSkuType())
                        .put("price", "$1.99").toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        if (!ready) {
            post(() -> listener.onAcknowledgePurchaseResponse(disconnected()));
            return;
        }
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            for (List<Purchase> list : owned.values())
                for (int i = 0; i < list.size(); i++)
                    if (list.get(i).getPurchaseToken().equals(params.getPurchaseToken())) {
                        list.set(i, acknowledged(list.get(i)));
                        code = BillingResponseCode.OK;
                    }
        }
        BillingResult r = result(code, "");
        post(() -> listener.onAcknowledgePurchaseResponse(r));
    }

    /**
     * No purchase screen is shown; a connected flow always ends with USER_CANCELED posted to the
     * purchases listener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult r = ready ? result(BillingResponseCode.OK, "") : disconnected();
        BillingResult end = ready ? result(BillingResponseCode.USER_CANCELED, "No store on this device.") : r;
        post(() -> purchasesUpdatedListener.onPurchasesUpdated(end, null));
        return r;
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static Purchase acknowledged(Purchase p) {
        try {
            return new Purchase(new JSONObject(p.getOriginalJson()).put("acknowledged", true).toString(), p.signature);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Client is not connected.");
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A no-op here; in the library, build throws IllegalArgumentException unless this was
         * called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }
}
