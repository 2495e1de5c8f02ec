/*
 * Copies a media store image, found by its id, into original.jpg in the app's files directory,
 * then reports on the UI thread whether the copy worked. It first tries the volume named by
 * MediaUtils.getVolumeName. On Android Q and later it retries the external volume if no stream
 * could be opened. The result is false whenever no stream opens or streamToFile fails.
 */
package app.edit.support;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.pridatix.edit.FileUtils;
import com.pridatix.edit.MainActivity;
import com.pridatix.edit.MediaUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public final class CopyMediaStoreTask implements Runnable {

    public final MainActivity activity;

    public final long mediaId;

    /**
     * Creates a new media store copy task.
     * @param activity activity
     * @param mediaId media store ID of the image
     */
    public CopyMediaStoreTask(MainActivity activity, long mediaId) {
        this.activity = activity;
        this.mediaId = mediaId;
    }

    @Override
    public final void run() {
        String filePath = String.format("%s/%s", this.activity.getFilesDir().getAbsolutePath(), "original.jpg");
        // The old copy is deleted first, so a failed copy cannot leave an earlier image behind
        // under the same name.
        new File(filePath).delete();
        InputStream is = null;
        try {
            Uri contentUri = ContentUris.withAppendedId(MediaStore.Files.getContentUri(MediaUtils.getVolumeName()), this.mediaId);
            is = this.activity.getContentResolver().openInputStream(contentUri);
        } catch (FileNotFoundException e) {
            // On Q and later the error is not logged here, because the second attempt below logs
            // it if that attempt also fails.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                Log.e("MediaUtils", "copyFromMediaStoreToFile", e);
            }
        }
        if ((is == null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) {
            try {
                // this block is only for Android Q & above
                Uri contentUri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), this.mediaId);
                is = this.activity.getContentResolver().openInputStream(contentUri);
            } catch (FileNotFoundException e) {
                Log.e("MediaUtils", "copyFromMediaStoreToFile (2)", e);
            }
        }
        boolean success = false;
        if (is != null) {
            success = FileUtils.streamToFile(is, new File(filePath));
            FileUtils.closeQuietly(is);
        }
        this.activity.runOnUiThread(new MainCopyResultRunnable(this.activity, success));
    }
}
