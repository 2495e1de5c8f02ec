/*
 * Reports state 0 to the billing manager's state callback when one is set; SkuDetailsListener
 * posts this task once the product details arrive.
 */
package app.edit.support;

import com.pridatix.edit.BillingManager;

public final class BillingReadyTask implements Runnable {

    public final BillingManager owner;

    public BillingReadyTask(BillingManager owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        BillingManager owner = this.owner;
        if (owner.stateCallback != null) {
            owner.stateCallback.onStateChanged(0);
        }
    }
}
