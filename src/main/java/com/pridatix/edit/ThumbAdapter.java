/*
 * Fills a RecyclerView grid with thumbnails of media images, one per ID in items. Binding shows a
 * bitmap from the shared LRU cache when one is present; otherwise it clears the cell and starts a
 * ThumbLoader on a background thread. The loader fetches the thumbnail. Before Android Q it also
 * reads the file's EXIF orientation through MediaStore and rotates or flips the bitmap to match.
 * Each holder's boundId is checked before and after the work, so a cell recycled to another ID
 * neither triggers nor receives a stale image.
 */
package com.pridatix.edit;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvavio.hdred.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

import app.edit.support.LongHolder;
import cache.ImageCache;

public final class ThumbAdapter extends RecyclerView.Adapter {

    /** View holder of a grid thumbnail */
    public static final class ThumbHolder extends RecyclerView.ViewHolder {
        public ImageView thumb;
        /**
         * Written on the main thread in onBindViewHolder and read on loader threads, hence
         * volatile; -1 means nothing bound yet.
         */
        public volatile long boundId = -1;

        /** Constructor */
        public ThumbHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.thumb);
        }
    }

    /**
     * Shared empty default, so getItemCount returns 0 before a real list is assigned.
     */
    public static final ArrayList EMPTY_ITEMS = new ArrayList(0);
    public List<LongHolder> items = EMPTY_ITEMS;

    public Context context;
    public ImageCache cache;

    /** Constructor */
    public ThumbAdapter(Context context, ImageCache cache) {
        this.context = context;
        this.cache = cache;
    }

    /** Background thumbnail loader */
    public final class ThumbLoader extends AsyncTask {
        public ThumbHolder holder;
        public long id;

        /** Constructor */
        public ThumbLoader(ThumbHolder holder, long id) {
            super();
            this.holder = holder;
            this.id = id;
        }

        /** Load thumbnail on background */
        @Override
        public final Object doInBackground(Object[] obj) {
            // Skips the load when the holder was rebound to another ID while the task waited.
            if (holder.boundId == id) {
                Bitmap thumb = MediaUtils.getThumbnail(context, id);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                        thumb != null && holder.boundId == id) {
                    long boundId = holder.boundId;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        throw new RuntimeException("Wrong Android version");

                    // EXIF orientation of the image file (0 if unknown)
                    int rot = 0;
                    Cursor cursor;
                    try {
                        // Looks up the file path of the row whose _id equals the image ID; for ID
                        // 42 the selection is (_id = 42).
                        cursor = context.getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[] { "_id", "_data" },
                            String.format(Locale.US, "(%s = %d)", "_id", boundId),
                            null, null);
                    }
                    catch (SQLiteException ex) {
                        // A failed query leaves rot at 0, so the thumbnail is returned unrotated.
                        Log.e("MediaUtils", "getExifOrientationById", ex);
                        cursor = null;
                    }
                    if (cursor != null) {
                        String path = null;
                        if (cursor.moveToFirst())
                            path = cursor.getString(cursor.getColumnIndex("_data"));
                        cursor.close();
                        if (path != null) {
                            try {
                                ExifInterface exif = new ExifInterface(path);
                                // A file without an Orientation tag reads as 1, the normal
                                // orientation.
                                rot = exif.getAttributeInt("Orientation", 1);
                            }
                            catch (Exception ex) {
                                Log.e("MediaUtils", "Cannot get EXIF orientation for " + path);
                                rot = 0;
                            }
                        }
                    }

                    // rot 0 means the orientation could not be read; any value that was read, even
                    // 1, goes through the matrix.
                    if (rot != 0) {
                        // transform from EXIF orientation
                        boolean flipH = false, flipV = false;
                        int degrees = 0;
                        // EXIF orientations 1..8 map to a mirror and a clockwise angle. For
                        // instance, 6 gives a 90 degree turn, and 5 gives a horizontal mirror
                        // followed by 270 degrees.
                        switch (rot) {
                        case 1:
                            break;
                        case 2:
                            flipH = true;
                            break;
                        case 3:
                            degrees = 180;
                            break;
                        case 4:
                            flipV = true;
                            break;
                        case 5:
                            flipH = true;
                            degrees = 270;
                            break;
                        case 6:
                            degrees = 90;
                            break;
                        case 7:
                            flipH = true;
                            degrees = 90;
                            break;
                        case 8:
                            degrees = 270;
                            break;
                        default:
                            // Unknown codes are logged and leave an identity transform.
                            Log.e("ExifUtils", "EXIF: unknown orientation " + rot);
                            break;
                        }
                        Matrix m = new Matrix();
                        // The mirror takes effect before the rotation because postRotate
                        // concatenates after the scale.
                        if (flipH)
                            m.postScale(-1f, 1f);
                        else if (flipV)
                            m.postScale(1f, -1f);
                        if (degrees != 0)
                            m.postRotate(degrees);
                        // Filtering is on, so rotated pixels are smoothed.
                        return Bitmap.createBitmap(thumb, 0, 0,
                            thumb.getWidth(), thumb.getHeight(), m, true);
                    }
                }
                return thumb;
            }
            return null;
        }

        /** Pass thumbnail to cache */
        @Override
        public final void onPostExecute(Object thumb) {
            // Runs on the main thread; the ID check keeps a late result out of a cell that now
            // shows another image.
            if (thumb != null && holder.boundId == id) {
                holder.thumb.setImageBitmap((Bitmap)thumb);
                // Keyed by image ID, so a later bind of the same ID is served from the cache
                // without a new load.
                cache.lruCache.put(id, (Bitmap)thumb);
            }
        }

        /** Finalizer */
        @Override
        public final void finalize() throws Throwable {
            super.finalize();
        }
    }

    /** Get number of items in the model */
    @Override
    public final int getItemCount() {
        return items.size();
    }

    /** Get stable item ID */
    @Override
    public final long getItemId(int position) {
        // The ID stored in each LongHolder serves as the item ID.
        return items.get(position).value;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ThumbHolder thumbHolder = (ThumbHolder) holder;
        LongHolder item = items.get(position);
        // Binding the same ID to the same holder again is skipped, so a load already in progress
        // is not restarted.
        if (thumbHolder.boundId != item.value || thumbHolder.thumb == null) {
            thumbHolder.boundId = item.value;
            Bitmap cached = cache.lruCache.get(thumbHolder.boundId);
            if (cached != null)
                thumbHolder.thumb.setImageBitmap(cached);
            else {
                // Clears the recycled image so the cell does not show the previous ID's thumbnail
                // while loading.
                thumbHolder.thumb.setImageBitmap(null);
                try {
                    // The thread pool lets several thumbnails load in parallel; if it rejects the
                    // task, execute() queues it on AsyncTask's default executor instead.
                    new ThumbLoader(thumbHolder, thumbHolder.boundId)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                catch (RejectedExecutionException ex) {
                    new ThumbLoader(thumbHolder, thumbHolder.boundId).execute();
                }
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.grid_item, parent, false);
        return new ThumbHolder(view);
    }
}
