/*
 * Stateless dialog button listener that cancels the dialog it is attached to, so the shared
 * INSTANCE can serve every dialog.
 */
package app.edit.support;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {

    public static final CancelClickListener INSTANCE = new CancelClickListener();

    public CancelClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
