/*
 * Runnable that opens the editor on the given MainActivity when it runs; SaveCameraImageTask posts
 * it after saving.
 */
package app.edit.support;

import com.pridatix.edit.MainActivity;

public final class OpenEditorRunnable implements Runnable {

    public final MainActivity activity;

    public OpenEditorRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.openEditor();
    }
}
