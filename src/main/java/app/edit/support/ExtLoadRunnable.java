package app.edit.support;

import android.net.Uri;

import com.pridatix.edit.ExtEditActivity;
import com.pridatix.edit.MediaUtils;

/**
 * Copies the external image into filePath, then reports the outcome on the UI thread.
 */
public final class ExtLoadRunnable implements Runnable {

    private final ExtEditActivity activity;
    private final Uri uri;

    public ExtLoadRunnable(ExtEditActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public final void run() {
        // This copy is blocking I/O, so it belongs on a worker thread.
        boolean loaded = MediaUtils.copyUriToFile(this.activity, this.uri, this.activity.filePath);
        this.activity.runOnUiThread(new ExtOpenErrorRunnable(this.activity, loaded, this.uri));
    }
}
