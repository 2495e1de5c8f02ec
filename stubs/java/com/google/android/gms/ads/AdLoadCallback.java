// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.AdLoadCallback, not served here:
// the outcome of an ad load, empty by default.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
