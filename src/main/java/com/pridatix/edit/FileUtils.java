/*
 * Static helpers for copying files and streams, building the app's picture and preview paths,
 * clamping values, and tinting drawables or buttons. copyFile and streamToFile open the streams,
 * hand the byte loop to copyStream, and close what they opened through closeQuietly. Failures
 * therefore surface as a false result and a log line rather than as exceptions.
 */
package com.pridatix.edit;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.pelvavio.hdred.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {
    public static final class ImageSize {
        public int width;
        public int height;
    }

    public static String getPicturesDirectory(Context context) {
        Resources res = context.getResources();
        String path = String.format("%s/%s",
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath(),
                res.getString(R.string.app_name));
        File f = new File(path);
        // The mkdirs result is ignored, so the path is returned even when the folder could not be
        // created.
        f.mkdirs();
        return path;
    }

    public static float clamp(float val, float min, float max) {
        // For example, clamp(1.5, 0, 1) gives 1. If min exceeds max, a value below min returns
        // min.
        if (val < min) {
            val = min;
        } else if (val > max) {
            val = max;
        }
        return val;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();

            } catch (Exception e) {
                Log.e("Util", "close", e);
            }
        }
    }

    public static boolean copyFile(String pathFrom, String pathTo) {
        boolean ok = false;

        File f = new File(pathFrom);
        File fTo = new File(pathTo);

        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(f);
            // The destination is opened after the source, so a missing source leaves the
            // destination untouched. An existing destination is truncated once it is opened.
            out = new FileOutputStream(fTo);
            ok = copyStream(in, out);

        } catch (Exception e) {
            Log.e("Util", "copyFile", e);
            ok = false;
        }

        closeQuietly(in);
        closeQuietly(out);

        return ok;
    }

    public static boolean copyStream(InputStream in, OutputStream out) {
        try {
            // A 1 MiB buffer is allocated on each call. The loop ends only at end of stream, and
            // neither stream is flushed or closed here, so the caller owns both.
            byte[] buffer = new byte[1048576];
            while (true) {
                int nread = in.read(buffer);
                if (nread == -1) {
                    return true;

                } else {
                    out.write(buffer, 0, nread);
                }
            }

        } catch (Exception e) {
            Log.e("Util", "copyStream", e);
            return false;
        }
    }

    public static Drawable tintDrawable(Drawable src, int color) {
        // mutate keeps the tint from spreading to other drawables that share the same constant
        // state. It returns this drawable, so returning src gives back the tinted object.
        Drawable d = src.mutate();
        d.setTint(color);
        return src;
    }

    /** The fui buttons carry no text, so the default typeface is all they need. */
    public static void applyTypeface(Context context, Button btn) {
        btn.setTypeface(Typeface.DEFAULT);
    }

    public static String getPreviewPath(Context context) {
        // The name is fixed inside app-private storage, so every caller shares one preview file.
        return String.format("%s/%s", context.getFilesDir().getAbsolutePath(), "preview.jpg");
    }

    public static void tintButtonBackground(Context context, Button btn) {
        Drawable d = btn.getBackground();
        d.mutate().setTintList(ContextCompat.getColorStateList(context, R.color.button_tint));
        btn.setBackground(d);
    }

    public static boolean streamToFile(InputStream in, File outFile) {
        boolean ok = true;

        // The old file is deleted first. The input stream is left open for the caller to close.
        outFile.delete();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(outFile);
            ok = copyStream(in, out);

        } catch (Exception e) {
            Log.e("Util", "streamToFile", e);
            ok = false;
        }

        FileUtils.closeQuietly(out);
        return ok;
    }
}
