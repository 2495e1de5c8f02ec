/*
 * Receives the media scanner's completion for a saved file and passes the resulting content uri to
 * the editing screen by posting an EditUriRunnable on the activity's handler.
 */
package app.edit.support;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.pridatix.edit.EditActivity;

/**
 * Used on the pre-API-29 save path, after the copied JPEG has been scanned.
 */
public final class SavedScanListener implements MediaScannerConnection.OnScanCompletedListener {

    private final EditActivity activity;

    public SavedScanListener(EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        // The handler post moves the result off the scanner's callback thread. The uri is null if
        // the scan failed.
        this.activity.handler.post(new EditUriRunnable(this.activity, uri));
    }
}
