/*
 * Holds one BillingClient per process and drives its startup chain. The constructor builds the
 * client and posts BillingStartTask. When setup finishes, a failure sets state 3 and posts
 * BillingFailTask; otherwise owned subscriptions are queried. That answer passes each purchase
 * through handlePurchase and then queries the details for SKU. The results land in the shared
 * fields subscribed and skuDetails, through these listeners and the support classes that receive
 * this manager. Screens read them through isSubscribed, isBillingAvailable and the public fields.
 */
package com.pridatix.edit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Collections;
import java.util.List;

import app.edit.support.BillingFailTask;
import app.edit.support.BillingStartTask;
import app.edit.support.PurchaseQueryListener;
import app.edit.support.PurchaseUpdateListener;
import app.edit.support.SkuDetailsListener;

/**
 * The subscription state of the process: one billing client, the subscription's SKU details and
 * whether it is owned. state: 0 pending, 1 ready, 3 failed.
 */
public final class BillingManager {

	public static final String SKU = "subscription";

	public static BillingManager instance;

	/**
	 * Told when the billing state is known: 0 ready, -1 failed.
	 */
	public interface StateCallback {
		void onStateChanged(int state);
	}

	/**
	 * Told once about the purchase flow that was started last.
	 */
	public interface PurchaseCallback {
		void onPurchaseResult(boolean success, int code);
	}

	public int state;
	public boolean subscribed;
	public StateCallback stateCallback;
	public PurchaseCallback purchaseCallback;
	public SkuDetails skuDetails;
	public final Handler handler = new Handler(Looper.getMainLooper());
	public final BillingClient billingClient;

	public final BillingClientStateListener billingListener = new BillingClientStateListener() {
		@Override
		public void onBillingSetupFinished(BillingResult result) {
			// Any code other than OK ends the chain here. State 3 makes isBillingAvailable false,
			// and the failure is reported on the main thread through BillingFailTask.
			if(result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
				Log.e("BILLING", "Setup failed, code " + result.getResponseCode());
				state = 3;
				handler.post(new BillingFailTask(BillingManager.this));
				return;
			}
			// Owned subscriptions are checked first, so subscribed is already set before the
			// details query starts.
			billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, purchasesListener);
		}

		@Override
		public void onBillingServiceDisconnected() {
			Log.e("BILLING", "Disconnected");
		}
	};

	/**
	 * Owned purchases first, then the SKU details, whose listener reports the state.
	 */
	public final PurchasesResponseListener purchasesListener = new PurchasesResponseListener() {
		@Override
		public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
			// A failed purchase query still goes on to the SKU details, and subscribed keeps its
			// earlier value.
			if(result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
				for(Purchase purchase : purchases)
					handlePurchase(purchase);
			}
			// Asks for the one SUBS-type SKU; the answer goes to a SkuDetailsListener holding this
			// manager.
			SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(SKU)).setType(BillingClient.SkuType.SUBS).build();
			billingClient.querySkuDetailsAsync(params, new SkuDetailsListener(BillingManager.this));
		}
	};

	private BillingManager(Context context) {
		billingClient = BillingClient.newBuilder(context).setListener(new PurchaseUpdateListener(this)).enablePendingPurchases().build();
		// BillingStartTask runs later on the main looper, so the constructor and getInstance
		// return before connecting starts.
		handler.post(new BillingStartTask(this));
	}

	/**
	 * Creates the instance on first call, without locking, and holds the application context
	 * rather than the calling screen.
	 */
	public static BillingManager getInstance(Context context) {
		if(instance == null)
			instance = new BillingManager(context.getApplicationContext());
		return instance;
	}

	public boolean isSubscribed() {
		return subscribed;
	}

	/**
	 * Only state 1 counts; 0 (pending) and 3 (failed) both give false.
	 */
	public boolean isBillingAvailable() {
		return state == 1;
	}

	/**
	 * A paid purchase of the subscription makes the user a subscriber; it is acknowledged once.
	 */
	public void handlePurchase(Purchase purchase) {
		// Pending or unspecified purchases and purchases of other SKUs are ignored. For example, a
		// PENDING subscription does not set subscribed.
		if(purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || !purchase.getSkus().contains(SKU))
			return;
		// Within this class, subscribed is only ever set to true, here, and is never cleared.
		subscribed = true;
		// Only unacknowledged purchases are acknowledged, so a purchase seen again on a later
		// query does not send a second request.
		if(!purchase.isAcknowledged()) {
			AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
			billingClient.acknowledgePurchase(params, new PurchaseQueryListener(this));
		}
	}
}
