package app.edit.support;

import android.net.Uri;

import com.pridatix.edit.MainActivity;
import com.pridatix.edit.MediaUtils;

/**
 * Copies the image at the URI to originalFilePath, then hands the outcome to the UI thread.
 */
public final class ImageUriCopyTask implements Runnable {

    public final MainActivity activity;

    public final Uri uri;

    /**
     * @param uri image URI
     */
    public ImageUriCopyTask(MainActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public final void run() {
        boolean success = MediaUtils.copyUriToFile(this.activity, this.uri, this.activity.originalFilePath);
        // UriCopyResultRunnable opens the editor on success and shows an error otherwise.
        this.activity.runOnUiThread(new UriCopyResultRunnable(this.activity, success));
    }
}
