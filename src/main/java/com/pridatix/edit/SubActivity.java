package com.pridatix.edit;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;
import com.pelvavio.hdred.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Subscription screen. It shows the price passed in the intent and starts one purchase through the
 * billing manager. Every purchase result and every dismissal closes the screen.
 */
public final class SubActivity extends BaseActivity implements View.OnClickListener, BillingManager.PurchaseCallback {

    public String price;
    public String caller;
    public Button butClose;
    public Button butSubscribe;
    /**
     * Set only when the purchase flow has started (response 0). After that, onClick ignores both
     * buttons so a second flow can't start from this screen. Nothing in this class clears it.
     */
    public boolean flowLaunched;

    @Override
    public final void onSubDismissed(String message) {
        // Any dismissal closes the screen. The message is not used.
        finish();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_sub);
        // The "price" and "caller" extras are both required. checkNotNull throws in onCreate if
        // the starter leaves either one out.
        String stringExtra = getIntent().getStringExtra("price");
        Intrinsics.checkNotNull(stringExtra);
        this.price = stringExtra;
        String stringExtra2 = getIntent().getStringExtra("caller");
        Intrinsics.checkNotNull(stringExtra2);
        this.caller = stringExtra2;
        View findViewById = findViewById(R.id.close);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.close)");
        this.butClose = (Button) findViewById;
        this.butClose.setOnClickListener(this);
        View findViewById2 = findViewById(R.id.subscribe);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(R.id.subscribe)");
        this.butSubscribe = (Button) findViewById2;
        this.butSubscribe.setOnClickListener(this);
        View findViewById3 = findViewById(R.id.pricing);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(R.id.pricing)");
        TextView textView = (TextView) findViewById3;
        // The pricing format takes exactly one argument, the price text unchanged. For example, a
        // format with one %s and price "1.99" shows that text with 1.99 in place of %s.
        String string = getResources().getString(R.string.subbox_fmt_pricing);
        Intrinsics.checkNotNullExpressionValue(string, "resources.getString(R.string.subbox_fmt_pricing)");
        Object[] objArr = new Object[1];
        String str = this.price;
        // This throws only if price was never set, and it was assigned a checked non-null value
        // above.
        if (str == null) {
            Intrinsics.throwUninitializedPropertyAccessException("price");
            throw null;
        }
        objArr[0] = str;
        String format = String.format(string, Arrays.copyOf(objArr, objArr.length));
        Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
        textView.setText(format);
    }

    @Override
    public void onClick(View view) {
        // While a flow is live, Close is ignored too. The screen then ends through
        // onPurchaseResult or Back.
        if (flowLaunched) return;
        Button button = this.butClose;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("butClose");
            throw null;
        }
        if (Intrinsics.areEqual(view, button)) {
            finish();
        } else {
            Button button2 = this.butSubscribe;
            if (button2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("butSubscribe");
                throw null;
            }
            if (Intrinsics.areEqual(view, button2)) {
                BillingManager bm = this.billing;
                Objects.requireNonNull(bm);
                // Registered before launching, so this purchase's outcome is delivered to
                // onPurchaseResult.
                bm.purchaseCallback = this;

                SkuDetails skuDetails = bm.skuDetails;
                int response;
                // Without loaded SkuDetails no flow is attempted. billingListener is passed to
                // billingClient.b, and -1 sends this click down the error path below.
                if (skuDetails == null) {
                    Log.e("BILLING", "Not connected");
                    bm.billingClient.b(bm.billingListener);
                    response = -1;
                } else {
                    // The list always holds exactly one non-null item. So the empty, null,
                    // same-type and same-package checks cannot fire here, and the size > 1 block
                    // is skipped.
                    ArrayList<SkuDetails> list = new ArrayList<>();
                    list.add(skuDetails);
                    if (list.isEmpty()) {
                        throw new IllegalArgumentException("Details of the products must be provided.");
                    }
                    for (Object obj : list) {
                        if (obj == null) {
                            throw new IllegalArgumentException("SKU cannot be null.");
                        }
                    }
                    if (list.size() > 1) {
                        SkuDetails firstDetails = list.get(0);
                        String type = firstDetails.a();
                        Iterator<SkuDetails> it = list.iterator();
                        while (it.hasNext()) {
                            SkuDetails otherDetails = it.next();
                            // A "play_pass_subs" entry on either side waives the same-type and
                            // same-package rules.
                            if (!type.equals("play_pass_subs") && !otherDetails.a().equals("play_pass_subs") && !type.equals(otherDetails.a())) {
                                throw new IllegalArgumentException("SKUs should have the same type.");
                            }
                        }
                        String packageName = firstDetails.b();
                        Iterator<SkuDetails> it2 = list.iterator();
                        while (it2.hasNext()) {
                            SkuDetails otherDetails = it2.next();
                            if (!type.equals("play_pass_subs") && !otherDetails.a().equals("play_pass_subs") && !packageName.equals(otherDetails.b())) {
                                throw new IllegalArgumentException("All SKUs must have the same package name.");
                            }
                        }
                    }
                    com.android.billingclient.api.d_2 flowParams = new com.android.billingclient.api.d_2();
                    // True when the first SKU's b() is non-empty. A true a later requires client.j
                    // (the extra-params check).
                    flowParams.a = !list.get(0).b().isEmpty();
                    flowParams.b = null;
                    flowParams.d = null;
                    flowParams.c = null;
                    // With b, c and d null, e 0 and h false, the extra-params check below depends
                    // only on a.
                    flowParams.e = 0;
                    flowParams.g = new ArrayList<>(list);
                    flowParams.h = false;
                    j3.r_2 defaultIterator = j3.t_2.q;
                    flowParams.f = j3.b_2.t;

                    com.android.billingclient.api.b_2 client = bm.billingClient;

                    u1.c_2 result;
                    launch:
                    {
                        // Every failure sets result, passes it to client.d, and leaves the block,
                        // often through break launch. All paths meet at the common result.a check
                        // after the block.
                        if (!client.a()) {
                            result = u1.h_2.j;
                            client.d(result);
                        } else {
                            ArrayList<SkuDetails> skuList = new ArrayList<>();
                            skuList.addAll(flowParams.g);
                            j3.t_2 productParams = flowParams.f;
                            Iterator<SkuDetails> skuIterator = skuList.iterator();
                            SkuDetails firstSku = skuIterator.hasNext() ? skuIterator.next() : null;
                            j3.r_2 productIterator = (j3.r_2) productParams.listIterator(0);
                            com.android.billingclient.api.c_2 firstProduct = (com.android.billingclient.api.c_2) (productIterator.hasNext() ? productIterator.next() : null);
                            // Cannot be null: skuList copies flowParams.g, which holds the one
                            // SKU.
                            Objects.requireNonNull(firstSku);
                            String skuId = firstSku.b.optString("productId");
                            String skuType = firstSku.a();
                            // The order of these capability checks decides which code is reported
                            // when several apply. Subscription support is checked first.
                            if (skuType.equals("subs") && !client.h) {
                                j3.i_2.f("BillingClient", "Current client doesn't support subscriptions.");
                                result = u1.h_2.l;
                                client.d(result);
                            } else if ((flowParams.h || flowParams.b != null || flowParams.d != null || flowParams.e != 0 || flowParams.a) && !client.j) {
                                j3.i_2.f("BillingClient", "Current client doesn't support extra params for buy intent.");
                                result = u1.h_2.f;
                                client.d(result);
                            } else if (skuList.size() > 1 && !client.o) {
                                j3.i_2.f("BillingClient", "Current client doesn't support multi-item purchases.");
                                result = u1.h_2.m;
                                client.d(result);
                            } else if (!productParams.isEmpty() && !client.p) {
                                j3.i_2.f("BillingClient", "Current client doesn't support purchases with ProductDetails.");
                                result = u1.h_2.o;
                                client.d(result);
                            } else {
                                boolean alternativeBilling = client.r;
                                if (alternativeBilling && !client.j) {
                                    j3.i_2.f("BillingClient", "Current client doesn't support alternative billing.");
                                    result = u1.h_2.p;
                                    client.d(result);
                                } else {
                                    Future future;
                                    // With client.j set, the request carries a Bundle of extras
                                    // and an API version. Otherwise only the SKU id and type are
                                    // sent.
                                    if (client.j) {
                                        boolean pendingPurchasesSupported = client.k;
                                        boolean pendingPurchasesEnabled = client.q;
                                        String libraryVersion = client.b;
                                        int defaultValue = j3.i_2.a;
                                        Bundle bundle = new Bundle();
                                        bundle.putString("playBillingLibraryVersion", libraryVersion);
                                        int prorationMode = flowParams.e;
                                        // Only values different from the defaults are added. A
                                        // missing key stands for the default, e.g. prorationMode 0
                                        // is never sent.
                                        if (prorationMode != 0) {
                                            bundle.putInt("prorationMode", prorationMode);
                                        }

                                        if (!TextUtils.isEmpty(flowParams.b)) {
                                            bundle.putString("accountId", flowParams.b);
                                        }
                                        if (!TextUtils.isEmpty(flowParams.d)) {
                                            bundle.putString("obfuscatedProfileId", flowParams.d);
                                        }
                                        if (flowParams.h) {
                                            bundle.putBoolean("vr", true);
                                        }
                                        // TextUtils.isEmpty(null) is true, so this block and the
                                        // ones at 216, 220 and 319 never add anything.
                                        if (!TextUtils.isEmpty(null)) {
                                            bundle.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(new String[]{null})));
                                        }
                                        if (!TextUtils.isEmpty(flowParams.c)) {
                                            bundle.putString("oldSkuPurchaseToken", flowParams.c);
                                        }

                                        if (!TextUtils.isEmpty(null)) {
                                            bundle.putString("oldSkuPurchaseId", null);
                                        }

                                        if (!TextUtils.isEmpty(null)) {
                                            bundle.putString("paymentsPurchaseParams", null);
                                        }
                                        if (pendingPurchasesSupported && pendingPurchasesEnabled) {
                                            bundle.putBoolean("enablePendingPurchases", true);
                                        }
                                        if (alternativeBilling) {
                                            bundle.putBoolean("enableAlternativeBilling", true);
                                        }
                                        // skuList always has one entry on this path, so the
                                        // productParams branch below is not taken.
                                        if (!skuList.isEmpty()) {
                                            ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                            ArrayList<String> offerIdTokens = new ArrayList<>();
                                            ArrayList<String> offerIds = new ArrayList<>();
                                            ArrayList<Integer> offerTypes = new ArrayList<>();
                                            ArrayList<String> docIds = new ArrayList<>();
                                            boolean hasOfferIdToken = false;
                                            boolean hasOfferId = false;
                                            boolean hasOfferType = false;
                                            boolean hasDocId = false;
                                            // Offer id tokens, offer ids, types and doc ids get
                                            // one entry per SKU even when empty, so entry i
                                            // describes SKU i. skuDetailsTokens gets only
                                            // non-empty tokens and is not index-aligned.
                                            for (SkuDetails sku : skuList) {
                                                if (!sku.b.optString("skuDetailsToken").isEmpty()) {
                                                    skuDetailsTokens.add(sku.b.optString("skuDetailsToken"));
                                                }
                                                String offerIdToken = sku.b.optString("offerIdToken");
                                                // Falls back to the "offer_id_token" key when
                                                // "offerIdToken" is missing or empty.
                                                if (offerIdToken.isEmpty()) {
                                                    offerIdToken = sku.b.optString("offer_id_token");
                                                }
                                                String offerId = sku.b.optString("offer_id");
                                                int optInt = sku.b.optInt("offer_type");
                                                String docId = sku.b.optString("serializedDocid");
                                                offerIdTokens.add(offerIdToken);
                                                hasOfferIdToken |= !TextUtils.isEmpty(offerIdToken);
                                                offerIds.add(offerId);
                                                hasOfferId |= !TextUtils.isEmpty(offerId);
                                                offerTypes.add(Integer.valueOf(optInt));
                                                hasOfferType |= optInt != 0;
                                                hasDocId |= !TextUtils.isEmpty(docId);
                                                docIds.add(docId);
                                            }
                                            if (!skuDetailsTokens.isEmpty()) {
                                                bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                            }
                                            // Each offer list is sent only if at least one SKU has
                                            // a non-empty or non-zero value, and then it is sent
                                            // whole. For example, types [0] are omitted, but [0,
                                            // 2] are sent as [0, 2].
                                            if (hasOfferIdToken) {
                                                bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                                            }
                                            if (hasOfferId) {
                                                bundle.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
                                            }
                                            if (hasOfferType) {
                                                bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
                                            }
                                            if (hasDocId) {
                                                bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", docIds);
                                            }
                                            // The first SKU travels as skuId, so only items from
                                            // index 1 go into additionalSkus. For example, 3 SKUs
                                            // give 2 additional entries and 2 types.
                                            if (skuList.size() > 1) {
                                                ArrayList<String> additionalSkus = new ArrayList<>(skuList.size() - 1);
                                                ArrayList<String> additionalSkuTypes = new ArrayList<>(skuList.size() - 1);
                                                for (int index = 1; index < skuList.size(); index++) {
                                                    additionalSkus.add(skuList.get(index).b.optString("productId"));
                                                    additionalSkuTypes.add(skuList.get(index).a());
                                                }
                                                bundle.putStringArrayList("additionalSkus", additionalSkus);
                                                bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                            }
                                        } else {
                                            ArrayList<String> additionalSkus = new ArrayList<>(productParams.size() - 1);
                                            ArrayList<String> additionalSkuTypes = new ArrayList<>(productParams.size() - 1);
                                            ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                            ArrayList<String> offerIdTokens = new ArrayList<>();
                                            if (productParams.size() > 0) {
                                                com.android.billingclient.api.c_2 productParamsItem = (com.android.billingclient.api.c_2) productParams.get(0);
                                                throw null;
                                            }
                                            bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                                            if (!skuDetailsTokens.isEmpty()) {
                                                bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                            }

                                            if (!additionalSkus.isEmpty()) {
                                                bundle.putStringArrayList("additionalSkus", additionalSkus);
                                                bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                            }
                                        }
                                        // An offer-token list needs client.m. Without it the flow
                                        // fails with u1.h_2.n before any request is sent.
                                        if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !client.m) {
                                            result = u1.h_2.n;
                                            client.d(result);
                                            break launch;
                                        }
                                        boolean hasPackageName;
                                        if (!TextUtils.isEmpty(firstSku.b())) {
                                            bundle.putString("skuPackageName", firstSku.b());
                                            hasPackageName = true;
                                        } else {
                                            if (firstProduct != null) {
                                                throw null;
                                            }
                                            hasPackageName = false;
                                        }

                                        if (!TextUtils.isEmpty(null)) {
                                            bundle.putString("accountName", null);
                                        }
                                        // This activity's own intent. A non-empty "PROXY_PACKAGE"
                                        // extra adds that package name and its versionName, or
                                        // "package not found" if it isn't installed.
                                        Intent intent = getIntent();
                                        if (intent == null) {
                                            j3.i_2.f("BillingClient", "Activity's intent is null.");
                                        } else if (!TextUtils.isEmpty(intent.getStringExtra("PROXY_PACKAGE"))) {
                                            String stringExtra = intent.getStringExtra("PROXY_PACKAGE");
                                            bundle.putString("proxyPackage", stringExtra);
                                            try {
                                                bundle.putString("proxyPackageVersion", client.e.getPackageManager().getPackageInfo(stringExtra, 0).versionName);
                                            } catch (PackageManager.NameNotFoundException e) {
                                                bundle.putString("proxyPackageVersion", "package not found");
                                            }
                                        }
                                        // The first matching condition wins: 17 when product
                                        // params are present and supported, 15 when a package name
                                        // was sent, then 9, then 7, otherwise 6.
                                        int apiVersion = 6;
                                        if (client.p && !productParams.isEmpty()) {
                                            apiVersion = 17;
                                        } else if (client.n && hasPackageName) {
                                            apiVersion = 15;
                                        } else if (client.k) {
                                            apiVersion = 9;
                                        } else if (flowParams.h) {
                                            apiVersion = 7;
                                        }
                                        // Both request kinds are passed 5000 ms, and the wait
                                        // below is also capped at 5000 ms.
                                        future = client.g(new u1.n_2(client, apiVersion, skuId, skuType, flowParams, bundle), 5000L, null, client.c);
                                    } else {
                                        future = client.g(new u1.p_2(client, skuId, skuType), 5000L, null, client.c);
                                    }
                                    try {
                                        // A non-zero code from the response becomes the result,
                                        // with its debug message. A timeout or cancellation maps
                                        // to u1.h_2.k, and any other exception to u1.h_2.j.
                                        Bundle responseBundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                                        int responseCode = j3.i_2.a(responseBundle, "BillingClient");
                                        String debugMessage = j3.i_2.d(responseBundle, "BillingClient");
                                        if (responseCode != 0) {
                                            StringBuilder sb = new StringBuilder(52);
                                            sb.append("Unable to buy item, Error response code: ");
                                            sb.append(responseCode);
                                            j3.i_2.f("BillingClient", sb.toString());
                                            result = new u1.c_2();
                                            result.a = responseCode;
                                            result.b = debugMessage;
                                            client.d(result);
                                            break launch;
                                        }
                                        // The returned PendingIntent is handed to
                                        // ProxyBillingActivity. The purchase outcome arrives later
                                        // through purchaseCallback, not here.
                                        Intent buyIntent = new Intent(this, ProxyBillingActivity.class);
                                        buyIntent.putExtra("BUY_INTENT", (PendingIntent) responseBundle.getParcelable("BUY_INTENT"));
                                        startActivity(buyIntent);
                                    } catch (TimeoutException | CancellationException e) {
                                        j3.i_2.g("BillingClient", "Time out while launching billing flow. Try to reconnect", e);
                                        result = u1.h_2.k;
                                        client.d(result);
                                        break launch;
                                    } catch (Exception e) {
                                        j3.i_2.g("BillingClient", "Exception while launching billing flow. Try to reconnect", e);
                                        result = u1.h_2.j;
                                        client.d(result);
                                        break launch;
                                    }
                                    result = u1.h_2.i;
                                }
                            }
                        }
                    }

                    Intrinsics.checkNotNullExpressionValue(result, "billingClient.launchBillingFlow(activity, params)");
                    // Only a result.a of 0 counts as launched. Any other code, including -1 from
                    // the missing-details path, is treated as failure.
                    if (result.a == 0) {
                        response = 0;
                    } else {
                        Log.e("BILLING", "Unable to launch billing flow, code " + result.a);
                        response = result.a;
                    }

                }
                // On failure the user sees an error and "SUB_START_" plus caller is logged. For
                // example, caller "editor" gives "SUB_START_editor".
                if (response == 0) {
                    flowLaunched = true;
                } else {
                    showMessage(R.string.msg_err_subscribe);
                    StringBuilder builder = new StringBuilder().append("SUB_START_");
                    String str = this.caller;
                    if (str == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("caller");
                        throw null;
                    }
                    logError(builder.append(str).toString());
                }
            }
        }
    }

    @Override
    public final void onPurchaseResult(boolean success, int code) {
        // Failures are logged as "SUB_" plus the code, e.g. "SUB_7". The "subbed" event below
        // depends only on isBillingAvailable(), not on success.
        if (!success) {
            logError("SUB_" + code);
        }
        if (billing.isBillingAvailable()) {
            String str = this.caller;
            if (str == null) {
                Intrinsics.throwUninitializedPropertyAccessException("caller");
                throw null;
            }
            logEvent("subbed", str);
        }
        finish();
    }

    @Override
    public final void onBackPressed() {
        // Back closes the screen even while flowLaunched is set.
        finish();
    }
}
