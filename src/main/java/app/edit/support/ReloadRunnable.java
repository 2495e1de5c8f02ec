/*
 * Shows the consent form for the callback's host activity, with null as the second argument, the
 * same as DismissRunnable.
 */
package app.edit.support;

import com.pridatix.edit.BaseActivity;

public final class ReloadRunnable implements Runnable {

    public final BaseActivity.HostCallback owner;

    public ReloadRunnable(BaseActivity.HostCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.host.consentInfo.showConsentForm(this.owner.host, null);
    }
}
