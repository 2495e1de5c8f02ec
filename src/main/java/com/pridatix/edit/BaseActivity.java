/*
 * Gives every screen process-wide helpers fetched in onCreate: the billing, consent and preference
 * singletons, the display metrics, the interstitial loader and a main-thread handler. Subclasses
 * override onStateChanged and onSubDismissed as hooks. They call checkConsent to get an
 * interstitial loader only for non-subscribers, and launchSubscription, which needs the billing
 * SKU details, to open the subscription screen. adCallback ties an interstitial's life to the
 * loader. AlertDialogFragment keeps its message and type in its arguments, which the framework
 * restores when the fragment is recreated.
 */
package com.pridatix.edit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.pelvavio.hdred.R;

import app.edit.support.ConsentManager;
import app.edit.support.OpenSettingsListener;
import app.edit.support.PrefsHolder;
import app.edit.support.RetryPermissionListener;

/**
 * Base of every screen: billing, consent, ads and preferences, the message dialog and the log
 * methods. No analytics backend is in the tree, so events go to the system log.
 */
public class BaseActivity extends FragmentActivity implements BillingManager.StateCallback {

	public static final String LOG_TAG = "Analytics";

	public BillingManager billing;
	public ConsentManager consentInfo;
	public InterstitialLoader interstitialLoader;
	public PrefsHolder prefsHolder;
	public DisplayMetrics displayMetrics;
	/**
	 * Bound to the main looper, so work posted from callbacks on other threads, such as scan
	 * results, runs on the UI thread.
	 */
	public Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Used for interstitials shown outside the launch: the ad is dropped once shown or failed, and
	 * a non-subscriber's loader loads the next one once it is dismissed.
	 */
	public final FullScreenContentCallback adCallback = new FullScreenContentCallback() {
		@Override
		public void onAdFailedToShowFullScreenContent(AdError adError) {
			// Clearing interstitialAd after a failed or successful show means a used ad is not
			// kept for a later show.
			if(interstitialLoader != null)
				interstitialLoader.interstitialAd = null;
		}

		@Override
		public void onAdShowedFullScreenContent() {
			if(interstitialLoader != null)
				interstitialLoader.interstitialAd = null;
		}

		@Override
		public void onAdDismissedFullScreenContent() {
			// The reload is skipped for subscribers and when no loader has been obtained.
			if(interstitialLoader != null && !billing.isSubscribed())
				interstitialLoader.loadInterstitial(BaseActivity.this, null);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// BillingManager.getInstance keeps one instance per process, so every screen reads the
		// same subscription state.
		billing = BillingManager.getInstance(this);
		consentInfo = ConsentManager.getInstance();
		prefsHolder = PrefsHolder.getInstance(this);
		displayMetrics = getResources().getDisplayMetrics();
		// Takes whatever InterstitialLoader.instance holds at this point, which may be null.
		// checkConsent may later replace it.
		interstitialLoader = InterstitialLoader.instance;
	}

	/**
	 * Billing state hook: 0 ready, -1 failed.
	 */
	@Override
	public void onStateChanged(int state) {
	}

	/**
	 * Called when a dialog shown by this screen is closed, with the dialog's tag.
	 */
	public void onSubDismissed(String tag) {
	}

	/**
	 * Starts what needs the consent answer: the interstitial loader, for non-subscribers.
	 */
	public void checkConsent() {
		// For subscribers the field stays as onCreate set it.
		if(!billing.isSubscribed())
			interstitialLoader = InterstitialLoader.companion.getInstance(this);
	}

	/**
	 * Opens the subscription screen; false when the SKU is not loaded.
	 */
	public boolean launchSubscription(String caller) {
		// skuDetails is filled by the billing query, so until that answer arrives this returns
		// false without starting anything and the caller decides what to show.
		if(billing.skuDetails == null)
			return false;
		Intent intent = new Intent(this, SubActivity.class);
		// SubActivity receives the formatted price and the caller's name as extras.
		intent.putExtra("price", billing.skuDetails.getPrice());
		intent.putExtra("caller", caller);
		startActivity(intent);
		return true;
	}

	public Button bindButton(int id, View.OnClickListener listener) {
		// Requires the id to name a Button in the current layout. The button is returned for
		// further setup.
		Button button = findViewById(id);
		button.setOnClickListener(listener);
		return button;
	}

	public void showMessage(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}

	public void logError(String error) {
		Log.e(LOG_TAG, error);
	}

	public void logEvent(String name, String value) {
		Log.i(LOG_TAG, name + "=" + value);
	}

	public void logButtonClick(String button) {
		Log.i(LOG_TAG, "button=" + button);
	}

	/**
	 * Holder of a screen whose consent form is loaded again (see DismissRunnable).
	 */
	public static class HostCallback {
		public BaseActivity host;
	}

	/**
	 * Message dialog. Type 1 (storage permission) has a Settings button that opens the app's
	 * settings page and a button that only closes it; type 0 has OK. Closing it in any way reports
	 * its tag to onSubDismissed.
	 */
	public static class AlertDialogFragment extends DialogFragment {

		public AlertDialogFragment() {
		}

		public static AlertDialogFragment newInstance(String message, int type) {
			AlertDialogFragment fragment = new AlertDialogFragment();
			Bundle args = new Bundle();
			args.putString("message", message);
			args.putInt("type", type);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The cast requires a BaseActivity host, which the listeners and onDismiss rely on.
			BaseActivity activity = (BaseActivity) requireActivity();
			AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(requireArguments().getString("message"));
			// Type 1 gets two buttons with listeners. Any other type gets a single OK button with
			// no listener, which only closes the dialog.
			if(requireArguments().getInt("type") == 1) {
				builder.setPositiveButton(R.string.settings, new OpenSettingsListener(this, activity));
				builder.setNegativeButton(R.string.dismiss, new RetryPermissionListener(this, activity));
			}
			else
				builder.setPositiveButton(android.R.string.ok, null);
			return builder.create();
		}

		@Override
		public void onStart() {
			super.onStart();
			// The dialog's buttons are available only once it is shown, so both are recoloured
			// here with the alert_button colour.
			int color = ContextCompat.getColor(requireContext(), R.color.alert_button);
			((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
			((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(color);
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			// After the framework's handling, the host receives this fragment's tag, so one screen
			// can tell its dialogs apart.
			super.onDismiss(dialog);
			((BaseActivity) getActivity()).onSubDismissed(getTag());
		}
	}
}
