package app.edit.support;

import com.pridatix.edit.BillingManager;

/**
 * Callback target for one BillingManager's purchase query.
 */
public final class PurchaseQueryListener {

    public final BillingManager owner;

    public PurchaseQueryListener(BillingManager owner) {
        this.owner = owner;
    }

    public final void onBillingResult(u1.c_2 result) {
        // the result is not used
    }
}
