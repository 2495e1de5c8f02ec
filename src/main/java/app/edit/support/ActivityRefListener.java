package app.edit.support;

import com.pridatix.edit.MainActivity;
import com.pridatix.edit.StatusCallback;

/**
 * Status listener bound to one MainActivity.
 */
public final class ActivityRefListener implements StatusCallback.Listener {

    public final MainActivity activity;

    public ActivityRefListener(MainActivity activity) {
        this.activity = activity;
    }
}
