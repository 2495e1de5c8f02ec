/*
 * Shows the device's .jpg and .png images as a thumbnail grid, newest first, limited to the album
 * selected in AlbumStore, and starts editing from a gallery pick or a fresh camera shot.
 * MediaLoadTask queries MediaStore off the main thread and fills ThumbAdapter. While the activity
 * is not paused, each finished load schedules a LoadImagesTask 15 seconds later, and cancelRefresh
 * stops that timer before each load and on pause. Storage permission gates loading and every
 * button except settings. onResume also drives the in-app review prompt and, for non-subscribers,
 * an interstitial ad.
 */
package com.pridatix.edit;

import static android.provider.MediaStore.Images.Media.BUCKET_ID;
import static android.provider.MediaStore.Images.Media.DATA;
import static android.provider.MediaStore.Images.Media.DATE_MODIFIED;
import static android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
import static android.provider.MediaStore.Images.Media._ID;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.pelvavio.hdred.R;

import cache.ImageCache;
import config.AppFlags;

import app.edit.support.ActivityRefListener;
import app.edit.support.ConsentManager;
import app.edit.support.ImageUriCopyTask;
import app.edit.support.LoadImagesTask;
import app.edit.support.LoggingListener;
import app.edit.support.LongHolder;
import app.edit.support.OptionsMenuListener;
import app.edit.support.ReviewInfoListener;
import app.edit.support.SaveCameraImageTask;
import app.edit.support.SpacingDecoration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Android Q and later ask for READ_EXTERNAL_STORAGE, older versions for
	 * WRITE_EXTERNAL_STORAGE; the permission checks and both request sites all use this one value.
	 */
	public static final String storagePermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? "android.permission.READ_EXTERNAL_STORAGE" : "android.permission.WRITE_EXTERNAL_STORAGE";
	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
	 */
	private static final int MEDIA_REQUEST = 2, REQUEST_IMAGE_CAPTURE = 3;

	public Handler uiHandler;
	public GridLayoutManager gridLayoutManager;
	public RecyclerView gridView;
	public ThumbAdapter mediaAdapter;
	/**
	 * permissionRequested makes onResume ask at most once per activity instance;
	 * permissionRationaleShown makes the first button tap ask and later taps show an explanation
	 * dialog instead.
	 */
	public boolean permissionRequested, permissionRationaleShown;
	public ProgressBar progressBar;
	public AlbumStore albumStore = AlbumStore.getInstance();
	public TextView albumNameView;
	public ImageCache imageCache;
	/**
	 * Set in onPause and cleared in onResume; a MediaLoadTask that finishes while this is true
	 * does not arm a new refresh.
	 */
	public boolean paused;
	/**
	 * Holds the pending timed refresh; null when none is scheduled.
	 */
	public ScheduledExecutorService refreshExecutor;
	public Button photosButton, cameraButton;
	/**
	 * Both live in the app's files directory: the camera writes into cameraFilePath, and that file
	 * is then moved to originalFilePath.
	 */
	public String cameraFilePath, originalFilePath;
	/**
	 * Set when onActivityResult starts a background copy; onActivityResult runs before onResume,
	 * so onResume reads this to keep the progress bar up instead of hiding it.
	 */
	public boolean pendingLoading;
	/**
	 * While true, onClick ignores the album, camera, photos and subscription buttons.
	 */
	public boolean loading;
	public Button settingsButton, albumsButton, subscriptionButton;
	public View subscriptionContainer;
	public ReviewManager reviewManager;
	/**
	 * Consumed and cleared by onResume to launch the review flow once.
	 */
	public ReviewInfo reviewInfo;
	/**
	 * Grid position to restore after the next load; -1 means none.
	 */
	public int savedScrollPosition = -1;

	/**
	 * The query runs on a background thread and the result is applied to the grid on the main
	 * thread; the result is null when the query returns no cursor.
	 */
	public final class MediaLoadTask extends AsyncTask {
		@Override
		public final Object doInBackground(Object[] objects) {
			final String bucketId = albumStore.selectedAlbumId;
			Cursor cur = null;
			String params[] = null, where = null;
			// With an album selected, rows must match its bucket id as well as the .jpg or .png
			// path suffix; with none, every album is searched.
			if(bucketId != null) {
				where = String.format("(%s = ? AND (%s LIKE ? OR %s LIKE ?))", BUCKET_ID, DATA, DATA);
				params = new String[] {bucketId, "%.jpg", "%.png"};
			}
			else {
				where = String.format("(%s LIKE ? OR %s LIKE ?)", DATA, DATA);
				params = new String[] {"%.jpg", "%.png"};
			}
			// Sorted by modification date descending, so the newest image is item 0.
			cur = getContentResolver().query(EXTERNAL_CONTENT_URI, new String[] {
					_ID,
					DATA,
					BUCKET_ID,
					DATE_MODIFIED,
				},
				where, params, String.format("%s DESC", DATE_MODIFIED));
			List<LongHolder> ids = null;
			if(cur != null)  {
				// Only the _ID value of each row is kept.
				ids = new ArrayList<>(cur.getCount());
				while(cur.moveToNext()) {
					LongHolder longHolder = new LongHolder();
					longHolder.value = cur.getLong(cur.getColumnIndex(_ID));
					cur.getString(cur.getColumnIndex(DATA));
					ids.add(longHolder);
				}
				cur.close();
			}
			return ids;
		}

		@Override
		public final void onPostExecute(Object streamIds_) {
			final List<LongHolder> streamIds = (List<LongHolder>) streamIds_;
			List<LongHolder> list;
			// 0 means images to show, 1 an empty result and 2 a failed query; showGridMessage uses
			// the same codes, plus 3 for denied permission.
			int gridStatus = streamIds == null ? 2 : streamIds.size() == 0 ? 1 : 0;
			if(gridStatus == 0) {
				if(streamIds == null)
					list = ThumbAdapter.EMPTY_ITEMS;
				else list = streamIds;
				mediaAdapter.items = list;
				// Position 0 needs no scroll, and -1 from an unset or unrestorable position is
				// skipped.
				if(savedScrollPosition > 0) {
					gridLayoutManager.scrollToPosition(savedScrollPosition);
				}
			}
			else {
				mediaAdapter.items = ThumbAdapter.EMPTY_ITEMS;
			}
			// Reset so a saved position is applied only to the first load after recreation.
			savedScrollPosition = -1;
			mediaAdapter.notifyDataSetChanged();
			showGridMessage(gridStatus);
			// Each finished load arms one new refresh 15 seconds later, so the grid keeps
			// reloading while in the foreground; the old executor is shut down first so only one
			// timer exists.
			if(!paused) {
				cancelRefresh();
				refreshExecutor = Executors.newScheduledThreadPool(1);
				refreshExecutor.schedule(new LoadImagesTask(MainActivity.this), 15L, TimeUnit.SECONDS);
			}
		}

		@Override
		public final void finalize() throws Throwable {
			super.finalize();
		}
	}

	/**
	 * Codes other than 1, 2 or 3 hide the message.
	 */
	public final void showGridMessage(int gridStatus) {
		TextView message = findViewById(R.id.message);
		switch(gridStatus) {
		default:
			message.setVisibility(View.GONE);
			message.setText("");
			break;

		case 1:
			message.setText(getResources().getString(R.string.msg_grid_empty));
			message.setVisibility(View.VISIBLE);
			break;

		case 2:
			message.setText(getResources().getString(R.string.msg_grid_error));
			message.setVisibility(View.VISIBLE);
			break;

		case 3:
			message.setText(getResources().getString(R.string.msg_grid_perm));
			message.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Cancels any pending refresh first so a direct load and a timed one don't overlap.
	 */
	public final void loadImages() {
		cancelRefresh();
		new MediaLoadTask().execute(new Void[0]);
	}

	/**
	 * Also sets the loading flag that onClick checks.
	 */
	public final void setLoadingVisible(boolean visible) {
		loading = visible;
		progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public final void openEditor() {
		Intent editor = new Intent(this, EditActivity.class);
		startActivity(editor);
	}

	public final void cancelRefresh() {
		if(refreshExecutor != null) {
			refreshExecutor.shutdownNow();
			refreshExecutor = null;
		}
	}

	/**
	 * A non-null selected id must be a key in albumStore.albums.
	 */
	public final void updateAlbumTitle() {
		String text, id = albumStore.selectedAlbumId;
		if(id == null)
			text = getResources().getString(R.string.default_album_name);
		else {
			text = albumStore.albums.get(id).name;
		}
		albumNameView.setText(text);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == MEDIA_REQUEST || requestCode == REQUEST_IMAGE_CAPTURE) {
			if(resultCode != RESULT_OK)
				return;
			if(requestCode == REQUEST_IMAGE_CAPTURE) {
				boolean ok = false;
				File cameraFile = new File(cameraFilePath), imageFile = new File(originalFilePath);
				imageFile.delete();
				if(cameraFile.renameTo(imageFile))
					ok = true;
				else {
					ok = FileUtils.copyFile(cameraFilePath, originalFilePath);
					if(ok)
						cameraFile.delete();
				}
				if(!ok) {
					showMessage(R.string.msg_err_file_read);
					logError("FILE_READ_CAM");
				}
				else {
					setLoadingVisible(true);
					pendingLoading = true;
					// pendingLoading keeps the spinner on through the onResume that follows.
					new Thread(new SaveCameraImageTask(this)).start();
				}
			}
			else {
				// A pick without a URI is dropped without any message.
				Uri uri = data.getData();
				if(uri == null)
					return;
				setLoadingVisible(true);
				pendingLoading = true;
				new Thread(new ImageUriCopyTask(this, uri)).start();
			}
		}
	}

	@Override
	public void onClick(View view) {
		if(view == settingsButton) {
			boolean subscribed = billing.isSubscribed();
			PopupMenu pm = new PopupMenu(this, settingsButton);
			pm.getMenuInflater().inflate(R.menu.settings, pm.getMenu());
			ConsentManager consentInfo = ConsentManager.getInstance();
			// Ad settings are hidden for subscribers and when consent disallows ads; subscribers
			// also see a different title on the subscription item.
			if(subscribed || !consentInfo.adsAllowed)
				pm.getMenu().findItem(R.id.ad_settings).setVisible(false);
			if(subscribed) {
				pm.getMenu().findItem(R.id.subscription).setTitle(getResources().getText(R.string.menu_subscription));
			}
			pm.setOnMenuItemClickListener(new OptionsMenuListener(this, subscribed, consentInfo));
			pm.show();
			return;
		}
		boolean storageGranted = ContextCompat.checkSelfPermission(this, storagePermission) == PackageManager.PERMISSION_GRANTED;
		if(!storageGranted) {
			if(!permissionRationaleShown) {
				permissionRationaleShown = true;
				ActivityCompat.requestPermissions(this, new String[] {
					storagePermission,
				}, 1);
			}
			else {
				AlertDialogFragment.newInstance(getString(R.string.msg_err_storage_perm), 1).show(getSupportFragmentManager(), "dlgPermStorage");
			}
			return;
		}
		if(loading)
			return;
		if(view == albumsButton) {
			startActivity(new Intent(this, AlbumsActivity.class));
			logButtonClick("albums");
		}
		else if(view == cameraButton) {
			// Creates an empty Camera.jpg and passes it to the camera app as a FileProvider URI;
			// the authority string must match the app's declared provider. Nothing launches when
			// file creation throws.
			if(cameraFilePath != null) {
				File imageFile = new File(cameraFilePath);
				try {
					imageFile.createNewFile();
					final Uri imageUri = FileProvider.getUriForFile(this, "com.pelvavio.hdred.fileprovider", imageFile);
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
				} catch(IOException e) {
					Log.e("MainActivity", "Create camera file", e);
				}
			}
			logButtonClick("camera");
		}
		else if(view == photosButton) {
			// Lets the user pick any openable image; the result returns under MEDIA_REQUEST.
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			startActivityForResult(intent, MEDIA_REQUEST);
			logButtonClick("photos");
		}
		else if(view == subscriptionButton) {
			// A false result means the purchase could not start, which is shown and logged.
			if(!launchSubscription("BUTTON")) {
				showMessage(R.string.msg_err_subscribe);
				logError("SUB_NOT_READY_BUTTON");
			}
			logButtonClick("sub_button");
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null) {
			savedScrollPosition = savedInstanceState.getInt("savedPos");
		}
		setContentView(R.layout.activity_main);
		cameraFilePath = String.format("%s/%s", getFilesDir().getAbsolutePath(), "Camera.jpg");
		originalFilePath = String.format("%s/%s", getFilesDir().getAbsolutePath(), "original.jpg");
		uiHandler = new Handler();
		photosButton = bindButton(R.id.photos, this);
		cameraButton = bindButton(R.id.camera, this);
		settingsButton = bindButton(R.id.settings, this);
		albumsButton = bindButton(R.id.albums, this);
		subscriptionContainer = findViewById(R.id.subscription_container);
		subscriptionButton = bindButton(R.id.subscription, this);
		albumNameView = findViewById(R.id.album_name);
		progressBar = findViewById(R.id.progress);
		imageCache = new ImageCache(100);
		gridView = findViewById(R.id.grid);
		gridView.addOnItemTouchListener(new GridTouchHandler(this, new ActivityRefListener(this)));

		// Example: CELL_DIM 300 px and a 1080 px wide portrait screen give dim 1080, colCount 1026
		// / 300 = 3, and spacing (1080 - 900) / 4 / 2 = 22 px, used both as padding and by
		// SpacingDecoration. In landscape the bottom container height is first subtracted from the
		// width.
		final int CELL_DIM = Math.round(getResources().getDimension(R.dimen.main_grid_cell_dim)),
			colCount;
		boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		int bottomSpace = landscape ? Math.round(getResources().getDimension(R.dimen.main_bottom_container_height)) : 0;
		int dim = displayMetrics.widthPixels - bottomSpace;
		// columns fill 95% of the width, the rest is shared out as gaps around the cells
		colCount = dim * 95 / 100 / CELL_DIM;
		int spacing = (dim - colCount * CELL_DIM) / (colCount + 1) / 2;
		gridView.setPadding(spacing, spacing, spacing, spacing);
		// Cells can scroll into the padded edge instead of being clipped at it.
		gridView.setClipToPadding(false);
		gridView.addItemDecoration(new SpacingDecoration(spacing));
		gridView.setHasFixedSize(true);
		gridView.setItemAnimator(null);
		mediaAdapter = new ThumbAdapter(this, imageCache);
		mediaAdapter.setHasStableIds(true);
		gridView.setAdapter(mediaAdapter);
		gridLayoutManager = new GridLayoutManager(this, colCount);
		gridView.setLayoutManager(gridLayoutManager);
		// Falls back to the activity when no application context is available.
		Context context = getApplicationContext();
		if(context == null)
			context = this;
		reviewManager = ReviewManagerFactory.create(context);
		updateAlbumTitle();
		// Only non-subscribers start loading an interstitial, and no load listener is passed.
		if(!billing.isSubscribed()) {
			if(interstitialLoader != null)
				interstitialLoader.loadInterstitial(this, null);
		}
	}

	@Override
	public final void onDestroy()  {
		super.onDestroy();
	}

	@Override
	public final void onPause() {
		super.onPause();
		paused = true;
		cancelRefresh();
		imageCache.clear();
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadImages();
			logButtonClick("grant_storage");
		}
		else {
			showGridMessage(3);
			logButtonClick("deny_storage");
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		paused = false;
		subscriptionContainer.setVisibility(billing.isSubscribed() ? View.GONE : View.VISIBLE);
		setLoadingVisible(pendingLoading);
		pendingLoading = false;
		boolean storageGranted = ContextCompat.checkSelfPermission(this, storagePermission) == PackageManager.PERMISSION_GRANTED;
		if(storageGranted) {
			loadImages();
		}
		else {
			if(!permissionRequested) {
				permissionRequested = true;
				ActivityCompat.requestPermissions(this, new String[] {
					storagePermission,
				}, 1);
				return;
			}
		}
		updateAlbumTitle();
		// A ReviewInfo already obtained is launched first. Otherwise a review request starts once
		// at least 5 saves have happened since the last prompt: saves 12 with ratingLastAsked 7
		// starts it and stores 12.
		int saves = prefsHolder.prefs.getInt("saves", 0),
			lastAsked = prefsHolder.prefs.getInt("ratingLastAsked", 0);
		if(reviewInfo != null) {
			ReviewInfo info = reviewInfo;
			reviewInfo = null;
			Task<Void> task = reviewManager.launchReviewFlow(this, info);
			task.addOnCompleteListener(LoggingListener.INSTANCE);
		}
		else {
			if(saves - lastAsked >= 5) {
				Task<ReviewInfo> task = reviewManager.requestReviewFlow();
				task.addOnCompleteListener(new ReviewInfoListener(this));
				SharedPreferences.Editor editor = prefsHolder.prefs.edit();
				editor.putInt("ratingLastAsked", saves);
				editor.apply();
			}
			else if(!billing.isSubscribed() && AppFlags.pendingInterstitial) {
				InterstitialAd interstitialAd = null;
				if(interstitialLoader != null) {
					interstitialAd = interstitialLoader.interstitialAd;
					boolean expired = false;
					// A failed load with no ad, or an ad loaded an hour or more ago, triggers a
					// fresh load instead of showing. Otherwise the ad is shown only if three
					// minutes have passed since adTimeoutMillis, which is then restamped.
					if(interstitialAd == null && interstitialLoader.loadFailed) {
						expired = true;
					}
					else {
						if(interstitialAd != null && System.currentTimeMillis() - interstitialLoader.loadedTimeMillis >= 3600000L)
							expired = true;
						else if(interstitialAd != null && System.currentTimeMillis() - interstitialLoader.adTimeoutMillis >= 180000L) {
							interstitialAd.setFullScreenContentCallback(adCallback);
							interstitialAd.show(this);
							interstitialLoader.adTimeoutMillis = System.currentTimeMillis();
						}
					}
					if(expired)
						interstitialLoader.loadInterstitial(this, null);
				}
				AppFlags.pendingInterstitial = false;
			}
		}
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Can be -1 when no item is fully visible; onPostExecute ignores values below 1.
		int pos = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
		outState.putInt("savedPos", pos);
	}

	@Override
	public final void onStart() {
		super.onStart();
	}

	@Override
	public final void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Thumbnails are dropped at any trim level.
		imageCache.clear();
	}

	@Override
	public final void onSubDismissed(String tag) {
	}
}
