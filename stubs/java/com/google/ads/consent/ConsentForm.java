// Stand-in for the Consent SDK class com.google.ads.consent.ConsentForm, not served here: no web form can
// be shown, so load() reports loaded and show() reports opened, then closed with the most private option
// offered (NON_PERSONALIZED when offered), which it stores as the consent status.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {
    private final Context context;
    private final ConsentFormListener listener;
    private final boolean nonPersonalizedOption;
    private boolean loaded;

    private ConsentForm(Builder builder) {
        context = builder.context;
        listener = builder.listener != null ? builder.listener : new ConsentFormListener() {};
        nonPersonalizedOption = builder.nonPersonalizedOption;
    }

    public void load() {
        loaded = true;
        post(listener::onConsentFormLoaded);
    }

    public void show() {
        if (!loaded) {
            post(() -> listener.onConsentFormError("Consent form is not ready to be displayed."));
            return;
        }
        // No dialog is drawn, unlike the Consent SDK, where the user chooses: this stub picks
        // non-personalized when offered, else personalized, stores it and closes at once with
        // userPrefersAdFree false.
        ConsentStatus status = nonPersonalizedOption ? ConsentStatus.NON_PERSONALIZED : ConsentStatus.PERSONALIZED;
        post(() -> {
            listener.onConsentFormOpened();
            ConsentInformation.getInstance(context).setConsentStatus(status);
            listener.onConsentFormClosed(status, false);
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static class Builder {
        final Context context;
        ConsentFormListener listener;
        boolean nonPersonalizedOption;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalizedOption = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
