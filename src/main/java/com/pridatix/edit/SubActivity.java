/*
 * Shows a subscription offer whose price and caller tag come from the launching intent. The close
 * button finishes the screen. The subscribe button registers this activity as BillingManager's
 * purchase callback and launches the billing flow from the cached SkuDetails; if none are loaded,
 * it restarts the billing connection and reports an error. Once a flow has launched, clicks are
 * ignored. onPurchaseResult logs any failure code, logs a "subbed" event with the caller when
 * billing reports a subscription, and always finishes.
 */
package com.pridatix.edit;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.pelvavio.hdred.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.Objects;

public final class SubActivity extends BaseActivity implements View.OnClickListener, BillingManager.PurchaseCallback {

    public String price;
    public String caller;
    public Button butClose;
    public Button butSubscribe;
    /**
     * Set only when launchBillingFlow returns code 0 and never reset, so this screen launches at
     * most one flow.
     */
    public boolean flowLaunched;

    /**
     * The message is ignored; a dismissed subscription flow simply closes the screen.
     */
    @Override
    public final void onSubDismissed(String message) {
        finish();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_sub);
        // Both extras are required; checkNotNull throws at once if the intent lacks "price" or
        // "caller".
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
        String string = getResources().getString(R.string.subbox_fmt_pricing);
        Intrinsics.checkNotNullExpressionValue(string, "resources.getString(R.string.subbox_fmt_pricing)");
        Object[] objArr = new Object[1];
        String str = this.price;
        if (str == null) {
            Intrinsics.throwUninitializedPropertyAccessException("price");
            throw null;
        }
        objArr[0] = str;
        // The pricing resource is used as a format string with the price as its only argument.
        String format = String.format(string, Arrays.copyOf(objArr, objArr.length));
        Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
        textView.setText(format);
    }

    @Override
    public void onClick(View view) {
        // Once a flow is running, both buttons stop responding until onPurchaseResult finishes the
        // activity.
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
                // Registered before the flow starts, so the purchase result is delivered back to
                // this activity.
                bm.purchaseCallback = this;

                SkuDetails skuDetails = bm.skuDetails;
                int response;
                // Without loaded SkuDetails no flow is attempted. billingListener is passed to
                // billingClient.startConnection, and -1 sends this click down the error path below.
                if (skuDetails == null) {
                    Log.e("BILLING", "Not connected");
                    bm.billingClient.startConnection(bm.billingListener);
                    response = -1;
                } else {
                    BillingResult result = bm.billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());

                    Intrinsics.checkNotNullExpressionValue(result, "billingClient.launchBillingFlow(activity, params)");
                    // Only a response code of 0 counts as launched. Any other code, including -1 from
                    // the missing-details path, is treated as failure.
                    if (result.getResponseCode() == 0) {
                        response = 0;
                    } else {
                        Log.e("BILLING", "Unable to launch billing flow, code " + result.getResponseCode());
                        response = result.getResponseCode();
                    }

                }
                // On failure the user sees msg_err_subscribe and the logged error is "SUB_START_"
                // plus the caller; for example, caller "menu" logs "SUB_START_menu".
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
        // depends only on isSubscribed(), not on success.
        if (!success) {
            logError("SUB_" + code);
        }
        // Checked even after a failure code, so an existing subscription still logs "subbed" with
        // the caller.
        if (billing.isSubscribed()) {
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
        // Finishes just as the close button does, but without checking flowLaunched.
        finish();
    }
}
