/*
 * Subscription offer screen: shows the price passed by the caller and starts a purchase through
 * SubscriptionState. After a purchase starts, taps are ignored until BillingHelper reports the
 * flow done. The screen then closes whether or not it succeeded, and logs the caller when a
 * subscription is active.
 */
package com.pelvavio.hdred;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Objects;

public final class SubActivity extends BaseActivity implements View.OnClickListener, BillingHelper.BillingListener {
  private final String tag = "SubActivity";
  private boolean debugEnabled;
  private String price;
  private String caller;
  private Button closeButton;
  private Button subscribeButton;
  /**
   * Set when launchPurchase returns 0; while true, both buttons are ignored.
   */
  private boolean purchasing;

  private void closeActivity() {
    finish();
  }

  @Override
  public void onBillingFlowDone(boolean ok, int code) {
    if (debugEnabled)
      Log.d(tag, "onBillingFlowDone ok " + ok + ", code " + code);
    if (!ok)
      logError("SUB_" + code);
    if (SubscriptionState.isSubscribed()) {
      logEventWithValue("subbed", caller);
    }
    // Close the activity if subscribing was successful or not
    closeActivity();
  }

  @Override
  public void onBackPressed() {
    closeActivity();
  }

  @Override
  public void onClick(View view) {
    if (purchasing)
      return;
    if (view == closeButton) {
      finish();
    } else if (view == subscribeButton) {
      // A nonzero code means the purchase flow did not start, so purchasing stays false and the
      // user can try again.
      int responseCode = SubscriptionState.launchPurchase(this);
      if (responseCode == 0)
        purchasing = true;
      else {
        showMessage(R.string.msg_err_subscribe);
        logError("SUB_START_" + caller);
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sub);

    // Both extras are required, and Objects.requireNonNull throws if either is missing.
    price = Objects.requireNonNull(getIntent().getStringExtra("price"));
    caller = Objects.requireNonNull(getIntent().getStringExtra("caller"));

    View view;
    view = findViewById(R.id.close);
    closeButton = (Button)view;
    closeButton.setOnClickListener(this);
    view = findViewById(R.id.subscribe);
    subscribeButton = (Button)view;
    subscribeButton.setOnClickListener(this);

    if (debugEnabled)
      Log.d(tag, "price '" + price + "', caller '" + caller + '\'');

    view = findViewById(R.id.pricing);
    TextView pricing = (TextView)view;
    String format = getResources().getString(R.string.subbox_fmt_pricing);
    Object[] args = new Object[] { price };
    // The price is the only argument inserted into the subbox_fmt_pricing format.
    String text = String.format(format, Arrays.copyOf(args, args.length));
    pricing.setText(text);
  }

  /**
   * Any screen event closes this screen, whatever its status.
   */
  @Override
  protected void onScreenEvent(String status) {
    closeActivity();
  }
}
