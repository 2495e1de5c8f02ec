package app.edit.support;

import android.content.DialogInterface;

import com.pridatix.edit.MainActivity2;

/**
 * Dialog button that reports the holder's tag to the activity's onSubDismissed.
 */
public final class RetryPermissionListener implements DialogInterface.OnClickListener {

    public final MainActivity2 activity;

    public final MainActivity2.AlertDialogFragment holder;

    public RetryPermissionListener(MainActivity2.AlertDialogFragment holder, MainActivity2 activity) {
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int flags = MainActivity2.AlertDialogFragment.defaultFlag;
        // The same dismissal report is made by OpenSettingsListener after it opens settings.
        this.activity.onSubDismissed(this.holder.getTag());
    }
}
