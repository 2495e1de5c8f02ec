package app.edit.support;

import android.content.DialogInterface;

import com.pridatix.edit.ConfirmDialogFragment;

/**
 * Dialog button handler that always reports a negative result (false) to the dialog's observer.
 */
public final class ConfirmDismissListener implements DialogInterface.OnClickListener {

    public final ConfirmDialogFragment host;

    public ConfirmDismissListener(ConfirmDialogFragment host) {
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.host.observer.onDialogResult(false);
    }
}
