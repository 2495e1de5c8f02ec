package app.edit.support;

import com.pridatix.edit.AlbumsActivity;
import com.pridatix.edit.RecyclerTouchListener;

/**
 * Tap listener bound to one albums activity, held in a final field.
 */
public final class AlbumsCallback implements RecyclerTouchListener.AlbumTapListener {

    public final AlbumsActivity activity;

    /**
     * Creates tap listener instance.
     * @param activity albums activity
     */
    public AlbumsCallback(AlbumsActivity activity) {
        this.activity = activity;
    }
}
