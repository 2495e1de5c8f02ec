/*
 * Stores the product details for the billing manager and posts the matching state task to its
 * handler. An error code or a null or empty list sets state 3 and posts BillingFailTask. Exactly
 * one entry is stored, sets state 1 and posts BillingReadyTask. More than one throws, leaving the
 * state unchanged and posting no task.
 */
package app.edit.support;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.pridatix.edit.BillingManager;

import java.util.List;

public final class SkuDetailsListener implements SkuDetailsResponseListener {

    public final BillingManager owner;

    public SkuDetailsListener(BillingManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onSkuDetailsResponse(BillingResult result, List details) {
        BillingManager owner = this.owner;
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || (details == null) || details.size() <= 0) {
            Log.e("BILLING", "Unable to get SKU details");
            owner.state = 3;
            owner.handler.post(new BillingFailTask(owner));
        } else {
            if (details.size() == 1) {
                owner.skuDetails = (SkuDetails) details.get(0);
                owner.state = 1;
                owner.handler.post(new BillingReadyTask(owner));
                // Returns early so the single-entry path never reaches the throw below.
                return;
            }
            StringBuilder builder = new StringBuilder("details.size == ");
            builder.append(details.size());
            throw new RuntimeException(builder.toString());
        }
    }
}
