package app.edit.support;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;

import com.pridatix.edit.EditActivity;
import com.pridatix.edit.FileUtils;
import com.pridatix.edit.MediaUtils;

import java.util.Date;

/**
 * Saves the image at path as a timestamp-named JPEG. The result reaches onSaveFinished through the
 * handler.
 */
public final class SaveImageRunnable implements Runnable {

    private final EditActivity activity;
    private final String path;

    public SaveImageRunnable(EditActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public final void run() {
        // From API 29 the image goes to MediaUtils.copyFileToMediaStore and the uri is posted directly.
        if (Build.VERSION.SDK_INT >= 29) {
            Uri uri = MediaUtils.copyFileToMediaStore(this.activity,
                    String.format("%s.jpg", DateFormats.DATE_FORMAT.format(new Date())), this.path);
            this.activity.handler.post(new EditUriRunnable(this.activity, uri));
        } else {
            // Below API 29 the file is copied into the save directory. The uri arrives only after
            // the media scan completes.
            String target = String.format("%s/%s.jpg", FileUtils.getPicturesDirectory(this.activity),
                    DateFormats.DATE_FORMAT.format(new Date()));
            FileUtils.copyFile(this.path, target);
            MediaScannerConnection.scanFile(this.activity, new String[]{target}, null,
                    new SavedScanListener(this.activity));
        }
    }
}
