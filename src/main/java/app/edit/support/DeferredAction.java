/*
 * UI-side partner of AlbumLoader, using the same action codes. Action 0 hides the albums progress
 * bar and tells the adapter that the model changed; any other code opens the editor on a
 * MainActivity.
 */
package app.edit.support;

import android.view.View;

import com.pridatix.edit.AlbumStore;
import com.pridatix.edit.AlbumsActivity;
import com.pridatix.edit.MainActivity;
import com.pridatix.edit.BaseActivity;

import java.util.Objects;

public final class DeferredAction implements Runnable {

    public final BaseActivity target;

    public final int action;

    public DeferredAction(BaseActivity target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                AlbumsActivity activity = (AlbumsActivity) this.target;
                activity.progressBar.setVisibility(View.GONE);
                AlbumStore model = activity.model;
                // Throws NullPointerException before the refresh if the activity has no model.
                Objects.requireNonNull(model);
                activity.adapter.notifyDataSetChanged();
                break;
            }
            default:
                ((MainActivity) this.target).openEditor();
                break;
        }
    }
}
