/*
 * When the media scanner finishes a file, posts a DeferredAction with code 1 to the activity's UI
 * handler, which opens the editor.
 */
package app.edit.support;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.pridatix.edit.MainActivity;

public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {

    public final MainActivity activity;

    public MediaScanListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        this.activity.uiHandler.post(new DeferredAction(this.activity, 1));
    }
}
