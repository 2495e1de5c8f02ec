// Stand-in for the Consent SDK class com.google.ads.consent.AdProvider, not served here: an ad technology
// provider that serves the app's publisher id.
package com.google.ads.consent;

public class AdProvider {
    final String name;

    AdProvider(String name) {
        this.name = name;
    }
}
