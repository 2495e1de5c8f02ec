package app.edit.support;

import android.content.Context;
import android.util.Log;

import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.pelvavio.hdred.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Manager for FUI obtaining user agreement for displaying ads
 */
public final class ConsentManager {

    /**
     * Created lazily by getInstance with no locking.
     */
    public static ConsentManager instance;

    /**
     *  A callback to be invoked upon consent flow completed.
      */
    public interface ConsentCallback {

        /**
         * Flow completed
         */
        void onComplete();
    }

    /**
     * True if consent update callback was invoked
     */
    public boolean updateDone;

    /**
     * False when the user is known to be outside the EEA
     */
    public boolean adsAllowed;

    /**
     * True unless the user consented to personalized ads
     */
    public boolean nonPersonalizedAds;

    /**
     * Consent form to solve consent issues
     */
    public ConsentForm form;

    /**
     * Ads stay allowed and nonPersonalizedAds stays true until a consent update or form changes them.
     */
    public ConsentManager() {
        this.updateDone = false;
        this.adsAllowed = true;
        this.nonPersonalizedAds = true;
    }

    /**
     * Returns the consent manager singleton instance
     * @return consent manager
     */
    public static ConsentManager getInstance() {
        if (instance == null) {
            instance = new ConsentManager();
        }

        return instance;
    }

    /**
     * Update consent information
     * Display fui if necessary
     *
     * @param context context
     * @param callback callback to be notified about completion
     */
    public final void requestConsentUpdate(Context context, final ConsentCallback callback) {

        final ConsentInformation consentInfo = ConsentInformation.getInstance(context);
        String[] pubIds = {context.getString(R.string.ad_pub_id)};

        // If neither callback runs, updateDone stays false and the caller's callback is never
        // invoked.
        consentInfo.requestConsentInfoUpdate(pubIds, new ConsentInfoUpdateListener() {

            @Override
            public void onConsentInfoUpdated(ConsentStatus status) {
            // Set before any early return, so it is true on every path through this callback.
            updateDone = true;

            // Outside the EEA both flags are cleared and no form is shown.
            if (!consentInfo.isRequestLocationInEeaOrUnknown()) {
                adsAllowed = false;
                nonPersonalizedAds = false;
                callback.onComplete();
                return;
            }

            // The cast requires getAdProviders() to return an ArrayList; any other List type throws
            // ClassCastException.
            ArrayList<AdProvider> providerList = (ArrayList<AdProvider>) consentInfo.getAdProviders();

            // Only 1 to 12 providers are accepted. Outside that range the flow completes with the
            // flags unchanged.
            if (providerList.size() < 1 || providerList.size() > 12) {
                Log.e("Consent", "invalid provider list");
                callback.onComplete();
                return;
            }

            // Here the callback is not invoked; the form listener invokes it later.
            if (status == ConsentStatus.UNKNOWN) {
                showConsentForm(context, callback);
                return;
            }

            // Any known status other than PERSONALIZED, such as NON_PERSONALIZED, leaves the flag
            // true.
            nonPersonalizedAds = (status != ConsentStatus.PERSONALIZED);
            callback.onComplete();
        }

            @Override
            public void onFailedToUpdateConsentInfo(String reason) {
                // On failure the flow still completes, with the flags left as they were.
                updateDone = true;
                callback.onComplete();
            }
        });
    }

    /**
     * Display the consent form
     *
     * @param context context
     * @param callback callback to be executed upon completion
     */
    public final void showConsentForm(Context context, final ConsentCallback callback) {

        URL privacy;

        try {
            // A malformed privacy URL string throws before any form is built, so the callback
            // never runs.
            privacy = new URL(context.getString(R.string.url_privacy));
        } catch (MalformedURLException e) {
            throw new RuntimeException("Invalid URL");
        }

        ConsentForm.Builder builder = new ConsentForm.Builder(context, privacy);

        builder.withListener(new ConsentFormListener() {

            @Override
            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        nonPersonalizedAds = (consentStatus != ConsentStatus.PERSONALIZED);
                        // The callback is null when the form is opened from the options menu.
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }

            @Override
            public void onConsentFormLoaded() {
                        // If showing throws, the callback runs here so the caller is not left
                        // waiting.
                        try {
                            form.show();
                        }
                        catch (Exception e) {
                            Log.e("Consent", "form.show", e);

                            if (callback != null) {
                                callback.onComplete();
                            }
                        }
                    }

            @Override
            public void onConsentFormError(String s) {
                        Log.e("Consent", "onConsentFormError " + s);

                        if (callback != null) {
                            callback.onComplete();
                        }
                    }

            // Intentionally empty; this event does not complete the flow.
            @Override
            public void onConsentFormOpened() {
                    }
                });

        builder.withPersonalizedAdsOption();
        builder.withNonPersonalizedAdsOption();

        // The form is stored before load() because onConsentFormLoaded reaches it through this
        // field.
        this.form = builder.build();
        this.form.load();
    }
}
