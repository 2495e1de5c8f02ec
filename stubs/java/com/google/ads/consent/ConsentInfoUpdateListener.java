// Stand-in for the Consent SDK interface com.google.ads.consent.ConsentInfoUpdateListener, not served here.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
