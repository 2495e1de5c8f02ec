/*
 * Saves the camera image at originalFilePath as a new picture named from DATE_FORMAT plus .jpg,
 * then opens the editor. On Android Q and later it copies through the media store and posts
 * OpenEditorRunnable directly. Earlier versions copy into the pictures directory and wait for the
 * media scan, whose listener opens the editor.
 */
package app.edit.support;

import android.media.MediaScannerConnection;
import android.os.Build;
import android.util.Log;

import com.pridatix.edit.FileUtils;
import com.pridatix.edit.MainActivity;
import com.pridatix.edit.MediaUtils;

import java.util.Date;
import java.util.Objects;

public final class SaveCameraImageTask implements Runnable {

    public final MainActivity activity;

    public SaveCameraImageTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Objects.requireNonNull(this.activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (MediaUtils.copyFileToMediaStore(this.activity, String.format("%s.jpg", DateFormats.DATE_FORMAT.format(new Date())), this.activity.originalFilePath) == null) {
                Log.e("MainActivity", "saveImageFile failed");
                this.activity.logError("FILE_SAVE_CAM");
            }
            // The editor opens even when saving failed; a failure is only logged.
            this.activity.uiHandler.post(new OpenEditorRunnable(this.activity));
        } else {
            String filePath = String.format("%s/%s.jpg", FileUtils.getPicturesDirectory(this.activity), DateFormats.DATE_FORMAT.format(new Date()));
            boolean success = FileUtils.copyFile(this.activity.originalFilePath, filePath);
            if (!success) {
                Log.e("MainActivity", "copyFile failed");
                this.activity.logError("FILE_SAVE_CAM");
            }
            MediaScannerConnection.scanFile(this.activity, new String[]{filePath}, null, new MediaScanListener(this.activity));
        }
    }
}
