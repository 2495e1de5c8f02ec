package app.edit.support;

import android.net.Uri;

import com.pridatix.edit.EditActivity;

/**
 * Reports the API 29+ save result to EditActivity through its handler.
 */
public final class EditUriRunnable implements Runnable {

    private final EditActivity activity;
    private final Uri uri;

    public EditUriRunnable(EditActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public final void run() {
        this.activity.onImageSaved(this.uri);
    }
}
