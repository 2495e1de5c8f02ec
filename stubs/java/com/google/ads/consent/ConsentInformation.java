// Stand-in for the Consent SDK class com.google.ads.consent.ConsentInformation, not served here: the
// consent server is not reachable, so the request location stays unknown (treated as in the EEA), the
// publisher ids asked for (AdMob's) have Google as their one ad provider, and the consent status is the
// one stored on this device (UNKNOWN until a form or the app sets one).
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class ConsentInformation {
    private static ConsentInformation instance;
    private final Context appContext;
    private final SharedPreferences prefs;
    private final ArrayList<AdProvider> adProviders = new ArrayList<>();

    private ConsentInformation(Context context) {
        appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences("consent_stand_in", Context.MODE_PRIVATE);
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext())
            instance = new ConsentInformation(context);
        return instance;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        adProviders.clear();
        if (publisherIds.length > 0)
            adProviders.add(new AdProvider("Google"));
        // The listener always gets the stored status and never onFailedToUpdateConsentInfo,
        // whereas the Consent SDK reports a failure when its server cannot be reached.
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(getConsentStatus()));
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    public List<AdProvider> getAdProviders() {
        return new ArrayList<>(adProviders);
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(prefs.getString("status", ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus status) {
        prefs.edit().putString("status", status.name()).apply();
    }
}
