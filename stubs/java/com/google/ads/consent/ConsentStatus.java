// Stand-in for the Consent SDK enum com.google.ads.consent.ConsentStatus, not served here.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
