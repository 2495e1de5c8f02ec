// Stand-in for the Google Mobile Ads SDK class com.google.ads.mediation.admob.AdMobAdapter, not served
// here: only its class is used, as the key of the AdMob network extras bundle of an AdRequest.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
