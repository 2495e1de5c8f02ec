/*
 * Each test starts StartActivity from the app's real launcher intent under Robolectric. It then
 * drains the main looper so the billing, consent and ad callbacks posted during the lifecycle all
 * run, and checks that MainActivity was started and StartActivity finished. The user's state is
 * set only through static test hooks of the billing and ad classes (addTestPurchase, failNextLoad,
 * failNextShow, lastRequest), which outlive a test, so freshProcess clears the purchases and the
 * last request. SettingsTest reuses freshProcess, launch and logged to reach the home screen the
 * same way.
 */
package com.pridatix.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.pelvavio.hdred.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import app.edit.support.ConsentManager;
import app.edit.support.PrefsHolder;

/**
 * The launch from the launcher intent through billing, consent and the interstitial to the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {

    @Before
    public void freshProcess() {
        // The singletons of one process; each test is a new install.
        BillingManager.instance = null;
        InterstitialLoader.instance = null;
        ConsentManager.instance = null;
        PrefsHolder.instance = null;
        // Purchases added with addTestPurchase sit in a static map of BillingClient and would
        // otherwise make every later test a subscriber.
        BillingClient.clearTestPurchases();
        InterstitialAd.lastRequest = null;
    }

    /**
     * Fails at once if the manifest's launcher entry is not StartActivity. The controller returned
     * has not created the activity yet, so a test can stop between lifecycle steps.
     */
    static ActivityController<StartActivity> fromLauncher() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(StartActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(StartActivity.class, intent);
    }

    /**
     * Runs the whole lifecycle up to visible in one call. Callbacks posted during it still wait in
     * the main looper until the caller idles it.
     */
    static StartActivity launch() {
        return fromLauncher().setup().get();
    }

    static void assertWentHome(StartActivity start) {
        // getNextStartedActivity consumes the recorded intent, so a second call for the same
        // activity gets null and fails on getComponent.
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    /**
     * Exact match against every entry logged under BaseActivity.LOG_TAG in this test, from any
     * launch, so the second launch's message can be found next to the first's.
     */
    static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(BaseActivity.LOG_TAG))
            if (item.msg.equals(message))
                return true;
        return false;
    }

    @Test
    public void newUserGetsConsentFormAndInterstitialThenHome() {
        // Only create runs here, so the state is seen before any posted answer: billing.state is
        // still 0 and no build was stored yet (read as -1). The value written is the one the
        // second launch logs as origBuild=303.
        ActivityController<StartActivity> controller = fromLauncher().create();
        StartActivity start = controller.get();
        assertEquals(0, start.billing.state);
        assertNotNull(start.findViewById(R.id.start_image).getAnimation());
        assertTrue(logged("origBuild=-1"));
        assertEquals(303, start.prefsHolder.prefs.getInt("origBuild", -1));

        controller.start().resume().visible();
        ShadowLooper.idleMainLooper();
        assertTrue(start.consentInfo.updateDone);
        // The stand-in's form stores the user's choice when it closes.
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(start).getConsentStatus());
        // A request was made and a timeout above 0 was set, which shows the interstitial path ran
        // for a new, unpaid user.
        assertNotNull(InterstitialAd.lastRequest);
        assertTrue(start.interstitialLoader.adTimeoutMillis > 0);
        assertWentHome(start);

        // The next launch logs the stored build and, within 3 minutes of the last ad, shows none.
        InterstitialAd.lastRequest = null;
        StartActivity again = launch();
        ShadowLooper.idleMainLooper();
        assertTrue(logged("origBuild=303"));
        assertNull(InterstitialAd.lastRequest);
        assertWentHome(again);
    }

    @Test
    public void adThatFailsToLoadOrShowGoesStraightHome() {
        // The first launch's load fails, so no ad is kept and the timeout stays 0. The second
        // launch loads but fails when showing, and both still end at home.
        InterstitialAd.failNextLoad = true;
        StartActivity start = launch();
        ShadowLooper.idleMainLooper();
        assertNull(start.interstitialLoader.interstitialAd);
        assertEquals(0, start.interstitialLoader.adTimeoutMillis);
        assertWentHome(start);

        InterstitialAd.failNextShow = true;
        StartActivity again = launch();
        ShadowLooper.idleMainLooper();
        assertNull(again.interstitialLoader.interstitialAd);
        assertWentHome(again);
    }

    @Test
    public void subscriberGoesStraightHome() throws Exception {
        // Registers an owned subscription that queryPurchasesAsync then returns. The launch
        // therefore never starts the consent update and never creates an interstitial loader.
        BillingClient.addTestPurchase(BillingClient.SkuType.SUBS,
                new Purchase("{\"productId\":\"" + BillingManager.SKU + "\",\"purchaseToken\":\"t1\"}", ""));
        StartActivity start = launch();
        ShadowLooper.idleMainLooper();
        assertTrue(start.billing.isSubscribed());
        assertFalse(start.consentInfo.updateDone);
        assertNull(start.interstitialLoader);
        assertNull(InterstitialAd.lastRequest);
        assertWentHome(start);
    }

    @Test
    public void storeErrorIsLoggedAndLaunchGoesOn() {
        // Taking the singleton before the launch lets the test break its connection. One looper
        // task delivers the setup result, then endConnection makes the queries answer
        // SERVICE_DISCONNECTED (-1). StartActivity logs this as STORE_ERROR_-1 with state 3 and
        // carries on to consent and the ad, as for an unpaid user.
        BillingManager billing = BillingManager.getInstance(RuntimeEnvironment.getApplication());
        ShadowLooper.runMainLooperOneTask(); // connects
        billing.billingClient.endConnection(); // the store goes away before the queries
        StartActivity start = launch();
        ShadowLooper.idleMainLooper();
        assertEquals(3, billing.state);
        assertTrue(logged("STORE_ERROR_-1"));
        assertTrue(start.consentInfo.updateDone);
        assertNotNull(InterstitialAd.lastRequest);
        assertWentHome(start);
    }
}
