/*
 * Reports state -1, meaning setup failed, to the billing manager's state callback if one is set;
 * with no callback it does nothing.
 */
package app.edit.support;

import com.pridatix.edit.BillingManager;

public final class BillingFailTask implements Runnable {

    public final BillingManager owner;

    public BillingFailTask(BillingManager owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        BillingManager owner = this.owner;
        if (owner.stateCallback != null) {
            owner.stateCallback.onStateChanged(-1);
        }
    }
}
