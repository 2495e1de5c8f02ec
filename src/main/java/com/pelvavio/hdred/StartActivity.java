/*
 * Splash screen that spins an image while it decides where to go. A subscriber goes straight to
 * MainActivity. Anyone else goes through consent and then an interstitial load, and MainActivity
 * opens after the ad closes or once no ad can be shown. With no store at onCreate the screen only
 * spins, and the decision waits for onStoreSetupResult.
 */
package com.pelvavio.hdred;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class StartActivity extends BaseActivity implements AdManager.AdListener {
  /**
   * Starts true, so an interstitial result that arrives before the first onResume is not shown.
   */
  boolean paused = true;
  RotateAnimation spinnerAnimation;
  ImageView spinnerImage;
  
  void initSpinner() {
    spinnerImage = (ImageView)findViewById(R.id.start_image);
    spinnerAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    spinnerAnimation.setInterpolator(new LinearInterpolator());
    spinnerAnimation.setRepeatCount(Animation.INFINITE);
    spinnerAnimation.setDuration(1000);
  }
  
  void startSpinner() {
    spinnerImage.startAnimation(spinnerAnimation);
  }
  
  void stopSpinner() {
    // The null check matters because onCreate can reach stopSpinner through onConsentGiven before
    // initSpinner has run.
    if (spinnerImage != null) {
      spinnerImage.clearAnimation();
      spinnerAnimation.reset();
    }
  }
  
  void goToMain() {
    Intent mainIntent = new Intent(this, MainActivity.class);
    startActivity(mainIntent);
    finish();
  }

  //
  // Consent dialog callbacks
  
  @Override
  public void onConsentGiven() {
    initServices();
    // If loadInterstitial returns false, the app moves on without waiting for an ad.
    if (!loadInterstitial()) {
      stopSpinner();
      goToMain();
    }
  }
  
  //
  // Subscription callbacks

  @Override
  public void onStoreSetupResult(int result) {
    // Detaches this activity as the store listener before acting on the result. A nonzero result
    // is logged but still falls through to the subscription check.
    SubscriptionState.setStoreListener(null);
    if (result != 0)
      logError("STORE_ERROR_" + result);
    if (SubscriptionState.isSubscribed()) {
      initServices();
      stopSpinner();
      goToMain();
    } else {
      ConsentHelper.requestConsent(this, this);
    }
  }

  //
  // Activity life cycle
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_start);
    boolean showSpinner = true;
    if (SubscriptionState.getStore() != null) {
      if (SubscriptionState.isSubscribed()) {
        initServices();
        goToMain();
        showSpinner = false;
      } else {
        if (ConsentHelper.hasConsent()) {
          onConsentGiven();
        } else {
          ConsentHelper.requestConsent(this, this);
        }
      }
    }
    if (showSpinner) {
      initSpinner();
      startSpinner();
    }
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
    paused = true;
  }

  @Override
  protected void onResume() {
    super.onResume();
    paused = false;
  }

  //
  // AdListener implementation
  
  @Override
  public void onAdClosed() {
    goToMain();
  }
  
  /**
   * Shows the ad only when it loaded and this screen is in the foreground. Every other case, a
   * failed show included, goes straight to MainActivity; after a shown ad, onAdClosed does that.
   */
  @Override
  public void onInterstitialResult(boolean loaded) {
    stopSpinner();
    boolean shown = false;
    if (!paused && loaded) {
      shown = showInterstitial();
      if (!shown)
        logError("show_interstitial");
    }
    if (!shown)
      goToMain();
  }
}
