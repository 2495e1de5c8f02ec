/*
 * Posts an AlbumLoader with action 1 to the activity's UI handler, which then calls loadImages
 * there; any exception from posting is swallowed.
 */
package app.edit.support;

import com.pridatix.edit.MainActivity;

import java.util.Objects;

public final class LoadImagesTask implements Runnable {

    public final MainActivity activity;

    public LoadImagesTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Objects.requireNonNull(this.activity);
        try {
            this.activity.uiHandler.post(new AlbumLoader(this.activity, 1));
        } catch (Exception e) {
            // ignore silently
        }
    }

}
