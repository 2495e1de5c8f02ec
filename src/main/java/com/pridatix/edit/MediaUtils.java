/*
 * Moves images between the device media store and local files, and fetches thumbnails sized for
 * the grid. copyUriToFile reads a content Uri into a file through FileUtils. copyFileToMediaStore
 * inserts a pending image row, streams a file into it, and then either publishes the row or
 * removes it. getThumbnail picks the platform thumbnail API by SDK level, and getVolumeName
 * supplies the volume used both for insertion and for the first thumbnail lookup.
 */
package com.pridatix.edit;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Size;

import com.pelvavio.hdred.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class MediaUtils {

    public static boolean copyUriToFile(
            Context context, Uri uri, String destPath) {
        // A null Uri fails fast with false instead of reaching the content resolver.
        if (uri == null) {
            return false;
        }

        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);

        } catch (FileNotFoundException e) {
            Log.e("MediaUtils", "copyFromMediaStoreToFile", e);
            return false;
        }

        // streamToFile does not close its input, so the input is closed here whatever the result.
        boolean ok = FileUtils.streamToFile(in, new File(destPath));
        FileUtils.closeQuietly(in);
        return ok;
    }

    public static boolean deleteByUri(Context context, Uri uri) {
        int count = 0;
        try {
            count = context.getContentResolver().delete(uri, null, null);

        } catch (Exception e) {
            Log.e("MediaUtils", "deleteByUri failed", e);
        }

        // Any exception leaves count at zero, so an error and a delete that removed nothing both
        // read as false.
        return count > 0;
    }

    public static String getVolumeName() {
        // On Android 10 and later the primary external volume is named explicitly. Earlier
        // releases use the generic external volume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return MediaStore.VOLUME_EXTERNAL_PRIMARY;

        } else {
            return MediaStore.VOLUME_EXTERNAL;
        }
    }

    public static Bitmap getThumbnail(Context context, long mediaId) {
        Bitmap bitmap = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The size is the requested thumbnail size. A failure of the first attempt is silent
            // and only drives the retry below.
            Size size = new Size(512, 384);
            try {
                bitmap = context.getContentResolver().loadThumbnail(
                        ContentUris.withAppendedId(MediaStore.Images.Media.getContentUri(
                                MediaUtils.getVolumeName()), mediaId), size, null);

            } catch (IOException e) {
            }

            if (bitmap == null) {
                // retry on the generic external volume

                try {
                    bitmap = context.getContentResolver().loadThumbnail(
                            ContentUris.withAppendedId(MediaStore.Images.Media.getContentUri(
                                    MediaStore.VOLUME_EXTERNAL), mediaId), size, null);

                } catch (IOException e) {
                    Log.e("MediaUtils", "loadThumbnail (2)", e);
                }
            }
            
        } else {
            bitmap = MediaStore.Images.Thumbnails.getThumbnail(
                    context.getContentResolver(), mediaId,
                    MediaStore.Images.Thumbnails.MINI_KIND,
                    null);
        }

        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float cellDim = context.getResources().getDimension(R.dimen.main_grid_cell_dim);
            // The bitmap is downscaled only when the cell is clearly smaller than the thumbnail's
            // short side. For example, a 120 px cell and a 512x384 thumbnail give 120/384 =
            // 0.3125, so the bitmap becomes 160x120. A 300 px cell gives about 0.78, so the bitmap
            // is kept as is.
            float scaleSrcMin = cellDim/Math.min(width, height);
            if (scaleSrcMin < 0.7f) {
                Matrix matrix = new Matrix();
                matrix.postScale(scaleSrcMin, scaleSrcMin);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
            }
        }
        return bitmap;
    }

    public static Uri copyFileToMediaStore(
            Context context, String fileName, String srcPath) {
        boolean writeOk = true;

        // create Uri

        Uri uriCreated = null;
        Uri extImageColl = MediaStore.Images.Media.getContentUri(MediaUtils.getVolumeName());

        ContentValues valsInsert = new ContentValues();
        valsInsert.put(MediaStore.Images.Media.RELATIVE_PATH,
                String.format("%s/%s", Environment.DIRECTORY_PICTURES,
                        context.getResources().getString(R.string.app_name)));
        valsInsert.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        // IS_PENDING set to 1 keeps the new row hidden from other apps until the write finishes
        // and the flag is cleared below.
        valsInsert.put(MediaStore.Images.Media.IS_PENDING, 1);

        uriCreated = context.getContentResolver().insert(extImageColl, valsInsert);
        if (uriCreated == null) {
            Log.e("MediaUtils", "ContentResolver.insert failed");
            return null;
        }

        // write copy from disk to uri

        OutputStream out = null;
        try {
            out = context.getContentResolver().openOutputStream(uriCreated);

        } catch (FileNotFoundException e) {
            Log.e("MediaUtils", "copyFileToMediaStore", e);
            writeOk = false;
        }

        // Copying is skipped when the output stream could not be opened, but out is still passed
        // to closeQuietly below.
        if (writeOk) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(new File(srcPath));
                writeOk = FileUtils.copyStream(fis, out);

            } catch (Exception e) {
                Log.e("Util", "streamFromFile", e);
                writeOk = false;
            }
            FileUtils.closeQuietly(fis);
        }

        FileUtils.closeQuietly(out);

        if (!writeOk) {
            Log.e("MediaUtils", "copyFromFileToMediaStore failed");
            // On any failure the partly written row is deleted, so no pending entry is left
            // behind.
            MediaUtils.deleteByUri(context, uriCreated);
            return null;

        } else {
            // Clearing the values first makes the update touch only IS_PENDING, not the path and
            // name set at insert.
            valsInsert.clear();
            valsInsert.put(MediaStore.Images.Media.IS_PENDING, 0);
            context.getContentResolver().update(uriCreated, valsInsert, null, null);
        }

        return uriCreated;
    }
}
