/*
 * Acknowledge-purchase callback created for a billing manager; getting the response changes no
 * state.
 */
package app.edit.support;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.pridatix.edit.BillingManager;

public final class PurchaseQueryListener implements AcknowledgePurchaseResponseListener {

    public final BillingManager owner;

    public PurchaseQueryListener(BillingManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult result) {
        // the result is not used
    }
}
