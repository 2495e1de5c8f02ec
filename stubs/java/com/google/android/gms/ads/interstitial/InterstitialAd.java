// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.interstitial.InterstitialAd,
// not served here: no ad network is reachable, so a load answers (on the main looper) with an ad that
// draws nothing; show() reports shown, then dismissed. An ad shows once; a second show() fails.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {
    /** For tests only: the next load reports a failure. */
    public static boolean failNextLoad;
    /** For tests only: the next show reports a failure. */
    public static boolean failNextShow;
    /** For tests only: the request of the last load. */
    public static AdRequest lastRequest;

    private FullScreenContentCallback callback;
    private boolean shown;

    InterstitialAd() {
    }

    /**
     * The context and ad unit id are ignored, so any id loads, whereas the Mobile Ads SDK fetches
     * the ad for that unit.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        lastRequest = adRequest;
        boolean fail = failNextLoad;
        failNextLoad = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail)
                loadCallback.onAdFailedToLoad(new LoadAdError(3, "No ad config."));
            else
                loadCallback.onAdLoaded(new InterstitialAd());
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        boolean fail = failNextShow || shown;
        failNextShow = false;
        shown = true;
        FullScreenContentCallback cb = callback;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (cb == null)
                return;
            if (fail) {
                cb.onAdFailedToShowFullScreenContent(new AdError(1, "The ad can not be shown."));
            } else {
                cb.onAdShowedFullScreenContent();
                cb.onAdDismissedFullScreenContent();
            }
        });
    }
}
