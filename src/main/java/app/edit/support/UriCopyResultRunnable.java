/*
 * Applies the outcome of copying a picked image on the home screen. Failure hides the loading
 * view, clears pendingLoading, logs, shows the read error and records FILE_READ_PHOTOS. Success
 * calls openEditor.
 */
package app.edit.support;

import android.util.Log;

import com.pelvavio.hdred.R;
import com.pridatix.edit.MainActivity;

public final class UriCopyResultRunnable implements Runnable {

    public final MainActivity activity;

    /**
     * Chooses between the two branches of run; it is fixed when the runnable is created.
     */
    public final boolean success;

    /**
     * @param success whether the image was copied
     */
    public UriCopyResultRunnable(MainActivity activity, boolean success) {
        this.activity = activity;
        this.success = success;
    }

    @Override
    public final void run() {
        // On failure, the loading view is hidden and the pending flag cleared before the message,
        // so the screen can be used again.
        if (!this.success) {
            this.activity.setLoadingVisible(false);
            this.activity.pendingLoading = false;
            Log.e("MainActivity", "copyFromMediaStoreToFile failed");
            this.activity.showMessage(R.string.msg_err_file_read);
            this.activity.logError("FILE_READ_PHOTOS");
        }
        else {
            // Success opens the editor directly.
            this.activity.openEditor();
        }
    }
}
