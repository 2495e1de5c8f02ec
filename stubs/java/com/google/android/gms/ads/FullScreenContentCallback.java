// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.FullScreenContentCallback, not
// served here: the events of a full screen ad, empty by default.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
