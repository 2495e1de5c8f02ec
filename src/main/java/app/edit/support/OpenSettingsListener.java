package app.edit.support;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.pridatix.edit.MainActivity2;

import java.util.Objects;

public final class OpenSettingsListener implements DialogInterface.OnClickListener {

    public final MainActivity2.AlertDialogFragment holder;

    public final MainActivity2 activity;

    public OpenSettingsListener(MainActivity2.AlertDialogFragment holder, MainActivity2 activity) {
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int flags = MainActivity2.AlertDialogFragment.defaultFlag;
        // holder must be non-null. It is checked before settings open, so a null holder fails
        // without leaving the app.
        Objects.requireNonNull(this.holder);
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Addresses this app's own details page through a package: URI.
        Uri uri = Uri.fromParts("package", this.activity.getPackageName(), (String) null);
        intent.setData(uri);
        this.activity.startActivity(intent);
        // Dismissal is reported after settings are launched, the same as the retry button does.
        this.activity.onSubDismissed(this.holder.getTag());
    }
}
