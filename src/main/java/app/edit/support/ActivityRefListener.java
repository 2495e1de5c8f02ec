/*
 * Grid tap callback that only keeps a reference to the MainActivity it was created for.
 */
package app.edit.support;

import com.pridatix.edit.MainActivity;
import com.pridatix.edit.GridTouchHandler;

public final class ActivityRefListener implements GridTouchHandler.TapCallback {

    public final MainActivity activity;

    public ActivityRefListener(MainActivity activity) {
        this.activity = activity;
    }
}
