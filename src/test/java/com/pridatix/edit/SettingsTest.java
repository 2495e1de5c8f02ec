/*
 * Reaches MainActivity the way a user does: it launches StartActivity and builds MainActivity from
 * the intent StartActivity started. It then drives the settings popup through Robolectric's latest
 * PopupMenu and that menu's click listener. Each test begins from LaunchFlowTest's reset, so
 * billing, consent and the ad loader are rebuilt for each test, and a subscriber exists only when
 * addTestPurchase made one. The subscription tests follow MainActivity into SubActivity and check
 * how the $1.99 price and the USER_CANCELED purchase result from the billing client are handled.
 */
package com.pridatix.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.pelvavio.hdred.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import app.edit.support.AboutDialogFragment;

/**
 * The settings menu of the home screen and the subscription screen, without storage permission.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void freshProcess() {
        // Reuses the same reset so that both test classes start every test as a new install.
        new LaunchFlowTest().freshProcess();
    }

    /** The home screen as the app reaches it from its launcher. */
    static MainActivity home() {
        StartActivity start = LaunchFlowTest.launch();
        // Idling delivers the billing, consent and ad callbacks, so StartActivity has started
        // MainActivity before its intent is read.
        ShadowLooper.idleMainLooper();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    static Menu openSettings(MainActivity main) {
        main.findViewById(R.id.settings).performClick();
        // Clicking the settings view shows a PopupMenu, and Robolectric records it as the latest
        // one; its menu is returned.
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    static void pick(Menu menu, int id) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly, as tapping the item would, then drains any work the
        // listener posts.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.findItem(id));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void settingsMenuShowsItsItems() {
        MainActivity main = home();
        Menu menu = openSettings(main);
        assertTrue(menu.findItem(R.id.about).isVisible());
        assertTrue(menu.findItem(R.id.privacy).isVisible());
        // An unpaid user sees ad settings and the subscribe title; purchaseMakesSubscriber checks
        // the reverse.
        assertTrue(menu.findItem(R.id.ad_settings).isVisible());
        assertEquals(main.getString(R.string.menu_subscribe), menu.findItem(R.id.subscription).getTitle().toString());
    }

    @Test
    public void aboutOpensInfoDialog() {
        MainActivity main = home();
        pick(openSettings(main), R.id.about);
        DialogFragment about = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dlgInfo");
        assertTrue(about instanceof AboutDialogFragment);
        assertTrue(about.getDialog().isShowing());
    }

    @Test
    public void privacyOpensBrowser() {
        MainActivity main = home();
        pick(openSettings(main), R.id.privacy);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(main.getString(R.string.url_privacy), intent.getDataString());
    }

    @Test
    public void adSettingsFormChoiceIsStoredAndUsed() {
        MainActivity main = home();
        // Both values are set before the form opens, so the npa check below can pass only if the
        // form's choice replaced them.
        main.consentInfo.nonPersonalizedAds = false; // as if personalized ads had been allowed
        ConsentInformation.getInstance(main).setConsentStatus(ConsentStatus.PERSONALIZED);
        pick(openSettings(main), R.id.ad_settings);
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(main).getConsentStatus());
        main.interstitialLoader.loadInterstitial(main, null);
        // An npa extra of "1" on the AdMob adapter is how an ad request is marked
        // non-personalized.
        assertEquals("1", InterstitialAd.lastRequest.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void subscriptionOpensSubActivityWithPrice() {
        MainActivity main = home();
        pick(openSettings(main), R.id.subscription);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SubActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("MENU", intent.getStringExtra("caller"));
        SubActivity sub = Robolectric.buildActivity(SubActivity.class, intent).setup().get();
        // The price text comes from the SKU details returned by the billing client, which prices
        // every SKU at $1.99.
        assertTrue(((TextView) sub.findViewById(R.id.pricing)).getText().toString().contains("$1.99"));

        // Once storage permission is granted, the home screen's own subscription view is clicked,
        // and the caller extra becomes BUTTON instead of MENU.
        shadowOf(main.getApplication()).grantPermissions(MainActivity.storagePermission);
        main.findViewById(R.id.subscription).performClick();
        assertEquals("BUTTON", shadowOf(main).getNextStartedActivity().getStringExtra("caller"));
    }

    @Test
    public void subscriptionBeforeSkuIsLoadedShowsError() {
        // A process that starts at the home screen, before the store has answered.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        // No billing answer has run, so no SKU details exist. Nothing is started, a toast is
        // shown, and the failure is logged with MENU as the caller.
        pick(openSettings(main), R.id.subscription);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.msg_err_subscribe), ShadowToast.getTextOfLatestToast());
        assertTrue(LaunchFlowTest.logged("SUB_NOT_READY_MENU"));
    }

    @Test
    public void subscribeEndsCancelledAndCloses() {
        MainActivity main = home();
        // Returns true when SubActivity is started, which needs the SKU details loaded during
        // home().
        assertTrue(main.launchSubscription("MENU"));
        SubActivity sub = Robolectric.buildActivity(SubActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The billing client answers a launched flow by posting USER_CANCELED (code 1). After
        // idling, the callback is cleared, SUB_1 is logged, and the screen closes with no
        // subscription.
        sub.findViewById(R.id.subscribe).performClick();
        assertTrue(sub.flowLaunched);
        ShadowLooper.idleMainLooper();
        assertNull(sub.billing.purchaseCallback); // the result came back
        assertTrue(LaunchFlowTest.logged("SUB_" + BillingClient.BillingResponseCode.USER_CANCELED));
        assertFalse(sub.billing.isSubscribed());
        assertTrue(sub.isFinishing());
    }

    @Test
    public void closeAndBackCloseSubActivity() {
        MainActivity main = home();
        main.launchSubscription("MENU");
        Intent intent = shadowOf(main).getNextStartedActivity();
        SubActivity sub = Robolectric.buildActivity(SubActivity.class, intent).setup().get();
        sub.findViewById(R.id.close).performClick();
        assertTrue(sub.isFinishing());
        // A new instance is built from the same intent because the first one is already finishing.
        sub = Robolectric.buildActivity(SubActivity.class, intent).setup().get();
        sub.onBackPressed();
        assertTrue(sub.isFinishing());
    }

    @Test
    public void purchaseMakesSubscriber() throws Exception {
        // With this owned subscription the launch is a subscriber's. The subscription container is
        // hidden, ad settings is gone, and the menu item opens the subscription URL instead of
        // SubActivity.
        BillingClient.addTestPurchase(BillingClient.SkuType.SUBS,
                new Purchase("{\"productId\":\"" + BillingManager.SKU + "\",\"purchaseToken\":\"t1\"}", ""));
        MainActivity main = home();
        assertEquals(View.GONE, main.findViewById(R.id.subscription_container).getVisibility());
        Menu menu = openSettings(main);
        assertFalse(menu.findItem(R.id.ad_settings).isVisible());
        assertEquals(main.getString(R.string.menu_subscription), menu.findItem(R.id.subscription).getTitle().toString());
        pick(menu, R.id.subscription);
        assertEquals(main.getString(R.string.subscription_url), shadowOf(main).getNextStartedActivity().getDataString());
    }
}
