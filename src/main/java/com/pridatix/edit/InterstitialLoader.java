/*
 * Loads one interstitial ad at a time through the Google Mobile Ads SDK and exposes the outcome in
 * public fields. Companion.getInstance creates the shared instance lazily, first initializing
 * MobileAds and applying a test-device request configuration, so both steps run before any load
 * made through that instance. loadInterstitial clears the previous ad and failure flag, builds a
 * request that asks for non-personalized ads when ConsentManager says so, and starts an
 * asynchronous load. The callback later stores the ad and its load time, or sets loadFailed, and
 * reports the outcome to an optional listener.
 */
package com.pridatix.edit;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.pelvavio.hdred.R;

import kotlin.jvm.internal.Intrinsics;

import app.edit.support.ConsentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public final class InterstitialLoader {
    /**
     * The ad from the most recent successful load; set to null when each new load starts, and it
     * stays null if that load fails.
     */
    public InterstitialAd interstitialAd;
    /**
     * True only after onAdFailedToLoad for the current request; each loadInterstitial call resets
     * it to false.
     */
    public boolean loadFailed;
    /**
     * Wall-clock time when the current ad arrived; loadInterstitial does not reset it, so it keeps
     * the older value while a new load is pending.
     */
    public long loadedTimeMillis;
    public long adTimeoutMillis;

    /**
     * Written only inside the synchronized getInstance; volatile makes the published reference
     * visible to readers on other threads.
     */
    public static volatile InterstitialLoader instance;
    public static final Companion companion = new Companion();

    public static final class Companion {
        /**
         * Synchronized, so setup runs once. MobileAds.initialize and the test-device
         * configuration both run before the instance is published.
         */
        public final synchronized InterstitialLoader getInstance(Context context) {
            InterstitialLoader interstitialLoader;
            Intrinsics.checkNotNullParameter(context, "context");
            if (instance == null) {
                MobileAds.initialize(context.getApplicationContext());
                applyTestDeviceIds();
                instance = new InterstitialLoader();
            }
            interstitialLoader = instance;
            Intrinsics.checkNotNull(interstitialLoader);
            return interstitialLoader;
        }

        /**
         * Replaces the global request configuration with one built from this list.
         */
        public final void applyTestDeviceIds() {
            String[] list = {"B679A4C0D5C5B9353437D353ECCE84A8", "BFB30383B540DAAFD134F7168097B002", "628FDCB11C88CB90A7555EF7CD2775E7", "5F33423D318B63A6497363807E4BAA4C", "B92A57D5701BE14451F1BD90B0372449", "6553080515173DAB20E3CB64FFFE5D4F", "A10D9BBF5EDC26E1117A2439E948B29E", "A6C985657D3D8AFCAF1654C62D521DE2", "97F6D7257FE047596086A9819C5D0E3A", "F83C205E9F52CF8C92A41A15A27B6087", "86D690CE51D97A9A4CF016ACA805A362", "F329BA033C40A1BC6705E7A88684FDAE", "F71FB0E71364CDFCE1AD5F708C3B8A52", "890613DD1EC268D147B5A8093DAF8027", "E4748901EA54BAF49039BF3BC920D361"};
            ArrayList<String> testDeviceIds = new ArrayList<>();

            testDeviceIds.clear();
            if (list != null) {
                testDeviceIds.addAll(Arrays.asList(list));
            }
            // Only test device ids are set, so every other request option keeps its builder
            // default in the configuration that replaces the global one.
            RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            MobileAds.setRequestConfiguration(configuration);
        }
    }

    public interface LoadListener {
        void onLoadResult(boolean loaded);
    }

    public final void loadInterstitial(Context context, LoadListener loadListener) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Cleared before the request is built, so code polling these fields sees neither an ad nor
        // a failure while this load is in flight.
        this.interstitialAd = null;
        this.loadFailed = false;

        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        // The "npa" = "1" extra in the AdMob adapter bundle asks for non-personalized ads; without
        // the consent flag the request carries no extras.
        if (ConsentManager.getInstance().nonPersonalizedAds) {
            Bundle bundle = new Bundle();
            bundle.putString("npa", "1");
            requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
        }
        AdRequest adRequest = requestBuilder.build();
        // The ad unit id comes from a string resource, so each build reads whatever that resource
        // holds.
        String adUnitId = context.getResources().getString(R.string.ad_inter);
        Intrinsics.checkNotNullExpressionValue(adUnitId, "context.resources.getString(R.string.ad_inter)");
        InterstitialAdLoadCallback callback = new InterstitialAdLoadCallback() {
            @Override
            public final void onAdFailedToLoad(LoadAdError loadAdError) {
                InterstitialLoader interstitialLoader = InterstitialLoader.this;
                Objects.requireNonNull(interstitialLoader);
                // The listener is optional, and loadFailed is set only after it returns, so code
                // inside onLoadResult(false) still reads loadFailed as false.
                if (loadListener != null) {
                    loadListener.onLoadResult(false);
                }
                InterstitialLoader.this.loadFailed = true;
            }

            @Override
            public final void onAdLoaded(InterstitialAd interstitialAd) {
                InterstitialLoader interstitialLoader = InterstitialLoader.this;
                Objects.requireNonNull(interstitialLoader);
                InterstitialLoader.this.interstitialAd = interstitialAd;

                // Stamped before the listener runs, so a listener that reads loadedTimeMillis gets
                // the new time.
                InterstitialLoader.this.loadedTimeMillis = System.currentTimeMillis();
                if (loadListener != null) {
                    loadListener.onLoadResult(true);
                }
            }
        };

        // Returns at once; the result arrives only through the callback above, using the
        // application context rather than the caller's context.
        InterstitialAd.load(context.getApplicationContext(), adUnitId, adRequest, callback);
    }
}
