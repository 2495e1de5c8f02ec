/*
 * Handles clicks on MainActivity's popup menu. Each known item runs its action and logs a button
 * click, unknown ids do nothing, and every click is reported as handled.
 */
package app.edit.support;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.pelvavio.hdred.R;
import com.pridatix.edit.MainActivity;

public final class OptionsMenuListener implements PopupMenu.OnMenuItemClickListener {

    private final ConsentManager consentManager;
    /**
     * Fixed at construction, so a later change in subscription state is not seen by this listener.
     */
    private final boolean subscribed;
    private final MainActivity activity;

    public OptionsMenuListener(MainActivity activity, boolean subscribed,
                               ConsentManager consentManager) {
        this.activity = activity;
        this.subscribed = subscribed;
        this.consentManager = consentManager;
    }


    @Override
    public final boolean onMenuItemClick(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.about:
                new AboutDialogFragment().show(this.activity.getSupportFragmentManager(), "dlgInfo");
                this.activity.logButtonClick("about");
                break;

            case R.id.privacy:
                String url = this.activity.getResources().getString(R.string.url_privacy);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                this.activity.startActivity(intent);
                this.activity.logButtonClick("privacy");
                break;

            case R.id.ad_settings:
                    // A null callback is allowed because showConsentForm checks the callback
                    // before each onComplete call.
                    this.consentManager.showConsentForm(this.activity, null);
                    this.activity.logButtonClick("ad_settings");
                break;

            case R.id.subscription:
                // Subscribers are sent to the subscription url. Others start the purchase flow,
                // and if launchSubscription returns false an error message is shown and
                // SUB_NOT_READY_MENU is logged.
                if (this.subscribed) {
                    String subUrl = this.activity.getResources().getString(R.string.subscription_url);
                    Intent subIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(subUrl));
                    this.activity.startActivity(subIntent);
                } else if (!this.activity.launchSubscription("MENU")) {
                    this.activity.showMessage(R.string.msg_err_subscribe);
                    this.activity.logError("SUB_NOT_READY_MENU");
                }
                // Logged whatever the outcome, for example sub_menu_false for a user who is not
                // subscribed.
                this.activity.logButtonClick("sub_menu_" + this.subscribed);
            default:
                break;
        }

        return true;
    }

}
