/*
 * Reports the outcome of loading an external file on the UI thread. On failure it logs the uri,
 * shows an open-error dialog and records FILE_READ_OPEN_EXT. On success it sets the pending flags
 * and opens the editor only if the activity is resumed.
 */
package app.edit.support;

import android.net.Uri;
import android.util.Log;

import com.pelvavio.hdred.R;
import com.pridatix.edit.ExtEditActivity;
import com.pridatix.edit.BaseActivity;

public final class ExtOpenErrorRunnable implements Runnable {

    private final ExtEditActivity activity;
    private final boolean success;
    private final Uri uri;

    public ExtOpenErrorRunnable(ExtEditActivity activity, boolean success, Uri uri) {
        this.activity = activity;
        this.success = success;
        this.uri = uri;
    }

    @Override
    public final void run() {
        if (!this.success) {
            // The failure path reads uri.toString(), so the uri must not be null here.
            Log.e("ExtEditActivity", String.format("Cannot open %s", this.uri.toString()));
            String message = this.activity.getString(R.string.msg_err_file_open);
            BaseActivity.AlertDialogFragment.newInstance(message, 0).show(this.activity.getSupportFragmentManager(), "dlgErrOpen");
            this.activity.logError("FILE_READ_OPEN_EXT");
        } else {
            // Both flags are set before openEditorIfPermitted, so they already hold when it runs.
            this.activity.openPendingOnResume = true;
            this.activity.permissionPending = true;
            // When not resumed, the editor is not opened here and both flags stay set.
            if (this.activity.resumed) {
                this.activity.openEditorIfPermitted();
            }
        }
    }
}
