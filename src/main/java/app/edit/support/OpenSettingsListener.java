/*
 * Dialog button that opens this app's details page in the system settings, then passes the holding
 * dialog's tag to the activity's onSubDismissed.
 */
package app.edit.support;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.pridatix.edit.BaseActivity;

import java.util.Objects;

public final class OpenSettingsListener implements DialogInterface.OnClickListener {

    public final BaseActivity.AlertDialogFragment holder;

    public final BaseActivity activity;

    public OpenSettingsListener(BaseActivity.AlertDialogFragment holder, BaseActivity activity) {
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Throws NullPointerException before the settings screen starts if no holder was given.
        Objects.requireNonNull(this.holder);
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a package URI for this app, the form the application details screen expects.
        Uri uri = Uri.fromParts("package", this.activity.getPackageName(), (String) null);
        intent.setData(uri);
        this.activity.startActivity(intent);
        this.activity.onSubDismissed(this.holder.getTag());
    }
}
