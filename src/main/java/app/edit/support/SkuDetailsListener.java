package app.edit.support;

import android.util.Log;

import app.edit.billing.BillingAction;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.pridatix.edit.BillingManager;

import java.util.List;

public final class SkuDetailsListener {

    public final BillingManager owner;

    public SkuDetailsListener(BillingManager owner) {
        this.owner = owner;
    }

    public final void onSkuDetailsResponse(u1.c_2 result, List details) {
        BillingManager owner = this.owner;
        // Non-OK, null or empty details set state 3 and post the failure action.
        if (result.a != BillingClient.BillingResponseCode.OK || (details == null) || details.size() <= 0) {
            Log.e("BILLING", "Unable to get SKU details");
            owner.connectionState = 3;
            owner.handler.post(new BillingAction(owner, 1));
        } else {
            // Exactly one SKU is expected. It is stored and state set to 1 before the ready task
            // is posted, so that task sees both.
            if (details.size() == 1) {
                owner.skuDetails = (SkuDetails) details.get(0);
                owner.connectionState = 1;
                owner.handler.post(new BillingReadyTask(owner));
                return;
            }
            StringBuilder builder = androidx.activity.result.a_2.a("details.size == ");
            builder.append(details.size());
            // More than one SKU throws.
            throw new RuntimeException(builder.toString());
        }
    }
}
