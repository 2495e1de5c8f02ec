package app.edit.support;

import com.pridatix.edit.AlbumsActivity;

public final class AlbumSelectTask implements Runnable {

    public final AlbumsActivity activity;

    public final int position;

    /**
     * Creates a new album select task.
     * @param activity activity
     * @param position position of the album, 0 for none
     */
    public AlbumSelectTask(AlbumsActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void run() {
        // Position 0 is the leading null entry in albumIds, meaning no album filter.
        if (this.position == 0) {
            this.activity.model.selectedAlbumId = null;
        } else {
            // Positions from 1 upward index albumIds directly.
            this.activity.model.selectedAlbumId = this.activity.model.albumIds.get(this.position);
        }
        this.activity.finish();
    }
}
