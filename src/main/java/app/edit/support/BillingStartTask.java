/*
 * Starts the billing client's connection, and the manager's billing listener receives the result;
 * both fields must be set before run.
 */
package app.edit.support;

import com.pridatix.edit.BillingManager;

public final class BillingStartTask implements Runnable {

    public final BillingManager owner;

    public BillingStartTask(BillingManager owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        BillingManager owner = this.owner;
        owner.billingClient.startConnection(owner.billingListener);
    }
}
