/*
 * Unlike OpenSettingsListener, it starts no settings screen, so the activity decides what to do
 * next from the tag alone. The tag may be null if the fragment was added without one.
 */
package app.edit.support;

import android.content.DialogInterface;

import com.pridatix.edit.BaseActivity;

/**
 * Dialog button that reports the holder's tag to the activity's onSubDismissed.
 */
public final class RetryPermissionListener implements DialogInterface.OnClickListener {

    public final BaseActivity activity;

    public final BaseActivity.AlertDialogFragment holder;

    public RetryPermissionListener(BaseActivity.AlertDialogFragment holder, BaseActivity activity) {
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.onSubDismissed(this.holder.getTag());
    }
}
