package app.edit.support;

import android.content.DialogInterface;

import com.pridatix.edit.ConfirmDialog;

/**
 * Dialog button handler that always reports a negative result (false) to the dialog's listener.
 */
public final class ConfirmDismissListener implements DialogInterface.OnClickListener {

    public final ConfirmDialog activity;

    public ConfirmDismissListener(ConfirmDialog activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.listener.onConfirmResult(false);
    }
}
