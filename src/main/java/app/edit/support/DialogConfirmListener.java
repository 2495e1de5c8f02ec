/*
 * Every click on the dialog this listener is attached to reports true to
 * host.observer.onDialogResult, because the which argument is never read and any button index
 * confirms.
 */
package app.edit.support;

import android.content.DialogInterface;

import com.pridatix.edit.ConfirmDialogFragment;

/**
 * Forwards a confirming click to the ConfirmDialogFragment's observer.
 */
public final class DialogConfirmListener implements android.content.DialogInterface.OnClickListener {

    private final ConfirmDialogFragment host;

    public DialogConfirmListener(ConfirmDialogFragment host) {
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.host.observer.onDialogResult(true);
    }
}
