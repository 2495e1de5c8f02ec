/*
 * Receives an image URI from another app's intent and starts loading it on a background thread
 * through ExtLoadRunnable, or finishes if there is no URI. Its public fields are there for other
 * code to set: this class reads permissionPending and openPendingOnResume and keeps resumed up to
 * date. openEditorIfPermitted acts only while permissionPending is set. It either asks for storage
 * permission or opens EditActivity and finishes. The permission result opens the editor when
 * granted and otherwise just finishes.
 */
package com.pridatix.edit;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelvavio.hdred.R;

import app.edit.support.ExtLoadRunnable;

public class ExtEditActivity extends BaseActivity {

  /**
   * API 29 and above asks for read access; older versions ask for write access.
   */
  private static final String storagePermission = Build.VERSION.SDK_INT >= 29 ?
      Manifest.permission.READ_EXTERNAL_STORAGE : Manifest.permission.WRITE_EXTERNAL_STORAGE;

  public String filePath;
  public boolean permissionPending;
  public boolean openPendingOnResume;
  public boolean resumed;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_ext_edit);

    // Same app-files path that EditActivity builds for the input image.
    filePath = String.format("%s/%s", getFilesDir().getAbsolutePath(), "original.jpg");

    Intent intent = getIntent();
    Uri uri = intent.getData();
    if (uri == null) {
      // With no URI the activity finishes, though onCreate still returns normally.
      finish();
    }else {
      Thread thread = new Thread(new ExtLoadRunnable(this, uri));
      thread.start();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    resumed = true;
    // If an open was requested while the activity was in the background, it is retried here once
    // the activity is in front again.
    if (openPendingOnResume)
      openEditorIfPermitted();
  }

  @Override
  protected void onPause() {
    super.onPause();
    resumed = false;
  }

  public void openEditorIfPermitted() {
    if (permissionPending) {
      if (ContextCompat.checkSelfPermission(this, storagePermission) !=
          PackageManager.PERMISSION_GRANTED) {
        // The request code 1 is not checked in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{storagePermission}, 1);
      } else {
        permissionPending = false;
        startActivity(new Intent(this, EditActivity.class));
        finish();
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int code, String[] perms, int[] res) {
    super.onRequestPermissionsResult(code, perms, res);
    // An empty result, as from a cancelled request, is treated as a denial and ends the activity.
    if (res.length > 0 && res[0] == PackageManager.PERMISSION_GRANTED) {
      permissionPending = false;
      startActivity(new Intent(this, EditActivity.class));
      finish();
    } else {
      permissionPending = false;
      finish();
    }
  }

  @Override
  public void onSubDismissed(String tag) {
    if ("dlgErrOpen".equals(tag))
      finish();
  }
}
