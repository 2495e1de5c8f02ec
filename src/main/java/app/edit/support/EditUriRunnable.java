package app.edit.support;

import android.net.Uri;

import com.pridatix.edit.EditActivity;

/**
 * Reports the save result (the API 29+ insert, or the media scan before API 29) to EditActivity
 * through its handler.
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
        this.activity.onSaveFinished(this.uri);
    }
}
