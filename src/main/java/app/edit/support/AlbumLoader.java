/*
 * Runs one of two loading jobs, chosen by the action code. Action 0 rebuilds an AlbumsActivity's
 * album model from the media store, then posts a DeferredAction with the same code so the list
 * refreshes on the activity's handler. Any other code calls loadImages on a MainActivity. The
 * target must be the type that the action expects, or the cast throws ClassCastException.
 */
package app.edit.support;

import android.database.Cursor;
import android.provider.MediaStore;

import com.pridatix.edit.AlbumStore;
import com.pridatix.edit.AlbumsActivity;
import com.pridatix.edit.MainActivity;
import com.pridatix.edit.BaseActivity;

import java.util.Collections;

public final class AlbumLoader implements Runnable {

    public final BaseActivity target;

    public final int action;

    public AlbumLoader(BaseActivity target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                AlbumsActivity activity = (AlbumsActivity) this.target;
                AlbumStore model = activity.model;
                // The model is cleared first so a reload never keeps albums or counts from an
                // earlier run.
                model.selectedAlbumId = null;
                model.totalCount = 0;
                model.albumIds.clear();
                model.albums.clear();
                String[] projection = {"_data", "bucket_id", "bucket_display_name"};
                // group the .jpg and .png images by bucket
                Cursor cursor = activity.getContentResolver()
                        .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                        String.format("(%s LIKE ? OR %s LIKE ?)", "_data", "_data"), new String[]{"%.jpg", "%.png"},
                        null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String bucketId = cursor.getString(cursor.getColumnIndex("bucket_id"));
                        String bucketName = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
                        if (bucketId != null && bucketName != null) {
                            // The first image of a bucket creates its album and records its id
                            // once; later images only increase that album's count. totalCount
                            // counts every matched image, so two images in bucket A and one in B
                            // give the ids A and B and a totalCount of 3.
                            if (model.albums.get(bucketId) == null) {
                                model.albums.put(bucketId, new AlbumStore.Album(bucketName));
                                model.albumIds.add(bucketId);
                            } else {
                                model.albums.get(bucketId).count++;
                            }
                            model.totalCount++;
                        }
                    }
                    Collections.sort(model.albumIds, new AlbumNameComparator(model));
                    // A null id is put at index 0 after sorting, so list position 0 stands for no
                    // album; AlbumSelectTask maps position 0 to a null selection.
                    model.albumIds.add(0, null);
                    cursor.close();
                }
                // Posted even when the cursor is null, so the progress bar is still hidden.
                activity.handler.post(new DeferredAction(activity, 0));
                break;
            }
            default:
                ((MainActivity) this.target).loadImages();
                break;
        }
    }
}
