package app.edit.support;

import com.pridatix.edit.MainActivity2;

/**
 * Loads the host's consent form again, passing the host and null.
 */
public final class ReloadRunnable implements Runnable {

    public final MainActivity2.HostCallback owner;

    public ReloadRunnable(MainActivity2.HostCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.host.consentInfo.showConsentForm(this.owner.host, null);
    }
}
