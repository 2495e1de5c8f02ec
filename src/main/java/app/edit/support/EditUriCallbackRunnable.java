/*
 * When run, it hands the stored Uri to EditActivity.onSaveFinished, on whichever thread runs it.
 */
package app.edit.support;

import android.net.Uri;

import com.pridatix.edit.EditActivity;

public final class EditUriCallbackRunnable implements Runnable {

    private final EditActivity activity;
    private final Uri uri;

    public EditUriCallbackRunnable(EditActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public final void run() {
        this.activity.onSaveFinished(this.uri);
    }
}
