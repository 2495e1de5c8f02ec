/*
 * Imports an image from the intent's data uri and then launches the editor. A background thread
 * copies the uri's content to original.jpg in the app directory, then posts the result to the UI
 * thread. Launching waits for both a finished copy and a resumed activity, whichever comes last.
 * It then asks for storage permission if needed and starts EditActivity. A failed copy shows an
 * error dialog, and closing that dialog finishes the activity.
 */
package com.pelvavio.hdred;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Copies the image given by the intent data uri and then starts the editor once the storage
 * permission is granted.
 */
public class ExtEditActivity extends BaseActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * API 29 and up asks for read access; older versions ask for write access.
     */
    static final String STORAGE_PERMISSION = Build.VERSION.SDK_INT >= 29 ?
            Manifest.permission.READ_EXTERNAL_STORAGE :
            Manifest.permission.WRITE_EXTERNAL_STORAGE;

    String originalPath;
    boolean resumed;
    boolean fileLoaded;
    /**
     * Cleared by startEditor and by a denied permission, so a later onResume cannot launch the
     * editor a second time.
     */
    boolean readyToStart;

    void startEditor() {
        readyToStart = false;
        startActivity(new Intent(this, EditActivity.class));
        finish();
    }

    private void requestPermissionAndStart() {
        // Does nothing until the copy has succeeded.
        if (!readyToStart) {
            // Not ready.
        } else if (ContextCompat.checkSelfPermission(this, STORAGE_PERMISSION) !=
                PackageManager.PERMISSION_GRANTED) {
            // Request code 1; the answer arrives in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[] { STORAGE_PERMISSION }, 1);
        } else {
            startEditor();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ext_edit);
        originalPath = String.format("%s/%s", FileUtils.getAppDir(this), "original.jpg");
        Uri uri = getIntent().getData();
        // With no data uri there is nothing to copy, so the activity closes at once.
        if (uri == null) {
            finish();
            return;
        }
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // The copy runs off the UI thread; its result is handled back on the UI thread.
                boolean copied = ImageFiles.copyFromUri(ExtEditActivity.this, uri, originalPath);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!copied) {
                            Log.e("ExtEditActivity", String.format("Cannot open %s", uri.toString()));
                            showError("dlgErrOpen", R.string.msg_err_file_open);
                            reportError("FILE_READ_OPEN");
                        } else {
                            fileLoaded = true;
                            readyToStart = true;
                            // When paused, onResume makes this call later because fileLoaded is
                            // already set.
                            if (resumed) {
                                requestPermissionAndStart();
                            }
                        }
                    }
                });
            }
        })).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as from a cancelled request, counts as a denial.
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            readyToStart = false;
            finish();
        } else {
            startEditor();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (fileLoaded) {
            requestPermissionAndStart();
        }
    }

    @Override
    void onDialogClosed(String tag) {
        // Closing the open-error dialog ends the activity.
        if ("dlgErrOpen".equals(tag)) {
            finish();
        }
    }
}
