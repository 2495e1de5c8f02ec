/*
 * Displays the engine's last output from files/output.jpg and offers back, delete and share for
 * the saved image named by the uri extra. Delete opens a ConfirmDialogFragment, and the answer
 * comes back through onDialogResult.
 */
package com.pridatix.edit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pelvavio.hdred.R;

public class SavedActivity extends BaseActivity implements View.OnClickListener, ConfirmDialogFragment.ConfirmDialogListener {

	public Uri imageUri;
	public BitmapDrawable imageDrawable;

	@Override
	public final void onDialogResult(boolean yes) {
		// Only a yes removes the image and closes the screen; a no leaves it open.
		if(yes) {
			MediaUtils.deleteByUri(this, imageUri);
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.but_back:
			finish();
			logButtonClick("saved_back");
			break;

		case R.id.but_delete:
			{
				// The dialog shows msg_delete and reports back through ConfirmDialogListener.
				ConfirmDialogFragment confirmDialog = new ConfirmDialogFragment();
				confirmDialog.messageResId = R.string.msg_delete;
				confirmDialog.show(getSupportFragmentManager(), "dlgYesNo");
				logButtonClick("delete");
			}
			break;

		case R.id.but_share:
			// Shares the saved image's URI, not the preview file, through the system chooser.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/jpeg");
			intent.putExtra(Intent.EXTRA_STREAM, imageUri);
			startActivity(Intent.createChooser(intent, getResources().getString(R.string.msg_share)));
			logButtonClick("share");
			break;

		default:
			break;
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_saved);
		for (int id : new int[] {R.id.but_back, R.id.but_delete, R.id.but_share})
			findViewById(id).setOnClickListener(this);
		// The intent must carry a "uri" extra. The preview itself is decoded from the output file the
		// engine wrote (files/output.jpg), not from this URI.
		imageUri = Uri.parse(getIntent().getExtras().getString("uri"));
		String path = String.format("%s/%s", getFilesDir().getAbsolutePath(), "output.jpg");
		Bitmap bitmap = BitmapFactory.decodeFile(path, null);
		imageDrawable = new BitmapDrawable(getResources(), bitmap);
		((ImageView)findViewById(R.id.image)).setImageDrawable(imageDrawable);
	}
}
