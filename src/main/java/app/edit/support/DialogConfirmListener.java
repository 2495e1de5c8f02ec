package app.edit.support;

import android.content.DialogInterface;

import com.pridatix.edit.ConfirmDialog;

/**
 * Forwards a confirming click to the ConfirmDialog's listener.
 */
public final class DialogConfirmListener implements android.content.DialogInterface.OnClickListener {

    private final ConfirmDialog host;

    public DialogConfirmListener(ConfirmDialog host) {
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Always reports true; which button was pressed is ignored.
        this.host.listener.onResult(true);
    }
}
