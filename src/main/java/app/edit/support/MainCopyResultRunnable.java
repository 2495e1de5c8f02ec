package app.edit.support;

import android.util.Log;

import com.pridatix.edit.MainActivity;

/**
 * Delivers the result of copyFromMediaStoreToFile back to MainActivity.
 */
public final class MainCopyResultRunnable implements Runnable {

    private final MainActivity activity;
    private final boolean success;

    public MainCopyResultRunnable(MainActivity activity, boolean success) {
        this.activity = activity;
        this.success = success;
    }
    @Override
    public final void run() {
        // On failure this clears the working state. On success it leaves that state to
        // openEditor.
        if (!this.success) {
            this.activity.setLoadingVisible(false);
            Log.e("MainActivity", "copyFromMediaStoreToFile failed");
        } else {
            this.activity.openEditor();
        }
    }
}
