/*
 * Turns a purchase update into one result for the manager's pending purchase callback, then clears
 * that callback so it fires at most once per purchase flow.
 */
package app.edit.support;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.pridatix.edit.BillingManager;

import java.util.List;

public final class PurchaseUpdateListener implements PurchasesUpdatedListener {

    public final BillingManager owner;

    public PurchaseUpdateListener(BillingManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onPurchasesUpdated(BillingResult result, List purchases) {
        BillingManager owner = this.owner;
        boolean success = true;
        // OK with one purchase passes it to handlePurchase and reports success. OK with more than
        // one throws, which skips the callback and leaves it set. OK with none reports success.
        // Any other code, such as a user cancel, reports false together with that code.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && (purchases != null) && (purchases.size() > 0)) {
            if (purchases.size() == 1) {
                Object purchase = purchases.get(0);
                owner.handlePurchase((Purchase) purchase);
            } else {
                StringBuilder builder = new StringBuilder("purchases.size == ");
                builder.append(purchases.size());
                throw new RuntimeException(builder.toString());
            }
        } else {
            // Every code but OK marks failure; OK with no purchases reports success.
            int code = result.getResponseCode();
            if (code != BillingClient.BillingResponseCode.OK) {
                success = false;
            }
        }

        if (owner.purchaseCallback != null) {
            BillingManager.PurchaseCallback callback = owner.purchaseCallback;
            callback.onPurchaseResult(success, result.getResponseCode());
        }

        owner.purchaseCallback = null;
    }
}
