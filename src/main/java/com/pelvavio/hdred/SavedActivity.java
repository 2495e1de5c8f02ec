/*
 * Shows a saved image with share and delete buttons. The preview is decoded from the path
 * FileUtils.getSavedImagePath returns, while sharing and deleting act on the URI passed in the
 * "uri" extra. deletePhoto only opens ConfirmDialog; the deletion and finish happen in
 * onDeleteConfirmed.
 */
package com.pelvavio.hdred;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class SavedActivity extends BaseActivity implements View.OnClickListener, ConfirmDialog.ConfirmDialogListener {
  Uri photoUri;
  String photoPath;
  BitmapDrawable photoDrawable;
  
  void deletePhoto() {
    ConfirmDialog.show(this, R.string.msg_delete);
  }

  /**
   * Shares the image as JPEG through the system chooser, so the user picks the target app.
   */
  void sharePhoto() {
    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
    shareIntent.setType("image/jpeg");
    shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, photoUri);
    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.msg_share)));
  }
  
  @Override
  public void onDeleteConfirmed(boolean confirmed) {
    // A declined confirmation leaves the screen open and deletes nothing.
    if (confirmed) {
      ImageFiles.deleteImage(this, photoUri);
      finish();
    }
  }
  
  @Override
  public void onClick(View view) {
    String event;
    switch (view.getId()) {
      case R.id.but_delete:
        deletePhoto();
        event = "delete";
        break;
      case R.id.but_share:
        sharePhoto();
        event = "share";
        break;
      // Clicks from other views return before any event is logged.
      default:
        return;
    }
    logEvent(event);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_saved);

    Bundle extras = getIntent().getExtras();
    // The "uri" extra is required: a missing extras bundle or a missing value makes onCreate
    // throw.
    photoUri = Uri.parse(extras.getString("uri"));
    photoPath = FileUtils.getSavedImagePath(this);

    Button shareButton = (Button) findViewById(R.id.but_share);
    shareButton.setOnClickListener(this);
    Button deleteButton = (Button) findViewById(R.id.but_delete);
    deleteButton.setOnClickListener(this);
    
    Bitmap preview = BitmapFactory.decodeFile(photoPath, null);
    photoDrawable = new BitmapDrawable(getResources(), preview);
    ((ImageView) findViewById(R.id.image)).setImageDrawable(photoDrawable);
  }
}
