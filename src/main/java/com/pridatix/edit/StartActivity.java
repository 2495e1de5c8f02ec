/*
 * Splash screen that spins an image while waiting for billing state, then consent, then optionally
 * an interstitial, before starting MainActivity and finishing itself. Subscribers skip the consent
 * update request and ads, going straight on once billing is known. Non-subscribers pass through
 * consent to onComplete, which loads an interstitial only when three minutes have passed since
 * adTimeoutMillis. Through onLoadResult and adListener, a failed load or failed show, and the ad's
 * dismissal, all end in launchMainActivity.
 */
package com.pridatix.edit;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.pelvavio.hdred.R;

import app.edit.support.ConsentManager;

public final class StartActivity extends BaseActivity implements InterstitialLoader.LoadListener, ConsentManager.ConsentCallback {

	public View splashView;
	public RotateAnimation spinAnimation;
	/**
	 * True between onResume and onPause; an ad that loads while the screen is in the background is
	 * dropped instead of shown.
	 */
	public boolean resumed;
	public final String tag = "StartActivity";

	public final FullScreenContentCallback adListener = new FullScreenContentCallback() {
		@Override
		public final void onAdDismissedFullScreenContent() {
			launchMainActivity();
		}

		@Override
		public final void onAdFailedToShowFullScreenContent(AdError adError) {
			if(interstitialLoader != null)
				interstitialLoader.interstitialAd = null;
			launchMainActivity();
		}

		@Override
		public final void onAdShowedFullScreenContent() {
			// The reference is cleared once shown so the same ad is not reused.
			if(interstitialLoader != null)
				interstitialLoader.interstitialAd = null;
		}
	};

	public final void launchMainActivity() {
		if(splashView != null)
			splashView.clearAnimation();
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	@Override
	public final void onLoadResult(boolean success) {
		// Must run on the main thread; any other thread throws.
		if(Looper.myLooper() != Looper.getMainLooper())
			throw new RuntimeException("Wrong thread");
		if(success && resumed) {
			interstitialLoader.interstitialAd.setFullScreenContentCallback(adListener);
			interstitialLoader.interstitialAd.show(this);
			interstitialLoader.adTimeoutMillis = System.currentTimeMillis();
		}
		else {
			if(interstitialLoader != null) {
				interstitialLoader.interstitialAd = null;
			}
			launchMainActivity();
		}
	}

	@Override
	public final void onStateChanged(int state) {
		// Unregistered first so the state is handled once.
		billing.stateCallback = null;
		// A nonzero state is logged, for example 3 as STORE_ERROR_3, but startup continues.
		if(state != 0) {
			logError("STORE_ERROR_" + state);
		}
		if(billing.isSubscribed()) {
			checkConsent();
			launchMainActivity();
		}
		else {
			consentInfo.requestConsentUpdate(this, this);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		boolean startNext = true;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		// -1 means no stored value: the first launch stores buildCode (303), so the logged
		// origBuild is -1 on that launch and 303 afterwards.
		savedBuild = prefsHolder.prefs.getInt("origBuild", -1);
		if(savedBuild < 0) {
			SharedPreferences.Editor editor = prefsHolder.prefs.edit();
			editor.putInt("origBuild", buildCode);
			editor.apply();
		}
		logEvent("origBuild", Integer.toString(savedBuild));

		// A nonzero billing state is handled now; otherwise this activity waits as billing's
		// stateCallback for onStateChanged.
		if(billing.state != 0) {
			if(billing.isSubscribed()) {
				checkConsent();
				launchMainActivity();
				startNext = false;
			} else {
				if(consentInfo.updateDone)
					onComplete();
				else
					consentInfo.requestConsentUpdate(this, this);
			}
		}
		else
			billing.stateCallback = this;
		// Skipped when MainActivity was already launched above.
		if(startNext) {
			splashView = findViewById(R.id.start_image);
			spinAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			spinAnimation.setInterpolator(new LinearInterpolator());
			spinAnimation.setRepeatCount(Animation.INFINITE);
			spinAnimation.setDuration(1000L);
			if(splashView != null)
				splashView.startAnimation(spinAnimation);
		}
	}

	@Override
	public final void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	public final void onResume() {
		super.onResume();
		resumed = true;
	}

	@Override
	public final void onComplete() {
		checkConsent();
		// 180000 ms is three minutes since the last ad was shown.
		boolean loadingInterstitial = interstitialLoader != null && System.currentTimeMillis() - interstitialLoader.adTimeoutMillis >= 180000L;
		if(loadingInterstitial) {
			interstitialLoader.loadInterstitial(this, this);
		}
		else {
			launchMainActivity();
		}
	}

	public final void setImageView(View splashView) {
		this.splashView = splashView;
	}

	public int savedBuild = -1, buildCode = 303;
}
