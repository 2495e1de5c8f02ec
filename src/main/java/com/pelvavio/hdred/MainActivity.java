/*
 * Main screen: shows a strip of device photos and lets the user pick one from that strip, from the
 * system picker or from the camera, then opens EditActivity. Each pick path first writes the
 * chosen image to original.jpg in the app directory and only then calls openEditor. The photo list
 * loads on a background task once storage permission is held, and each finished load schedules
 * another one 30 seconds later until the activity pauses. Sensor readings feed tiltSensorListener,
 * which shifts the logo through moveLogo, while onResume may show the rate dialog and the info
 * button opens a settings popup.
 */
package com.pelvavio.hdred;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MainActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener, RateDialog.RateDialogListener {
  /**
   * Android Q and later ask only for read access, and older versions ask for write access. This
   * matches onActivityResult, where pre-Q camera shots are copied by this app to a path under
   * getPicturesDir.
   */
  static final String storagePermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                                            Manifest.permission.READ_EXTERNAL_STORAGE :
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE;
  /**
   * Set in onPause and cleared in onResume, so a photo load that finishes while paused does not
   * schedule another reload.
   */
  boolean paused;
  /**
   * Each flag lets its path fire the runtime request only once per activity instance; later
   * attempts fall back to a dialog or to nothing.
   */
  boolean permissionAskedOnResume, permissionAskedOnClick;
  /**
   * Keeps the rate dialog to at most one showing per activity instance, even though onResume runs
   * many times.
   */
  boolean rateShown;
  /**
   * Guards grid taps: it is true from a tap until the copy fails or the next onResume, so a second
   * tap during a copy is ignored.
   */
  boolean loadingOriginal;
  /**
   * Both paths are fixed in onCreate under FileUtils.getAppDir. originalFilePath is the same
   * original.jpg that loadOriginalPhoto writes, so every pick path leaves its image in one file
   * before the editor opens.
   */
  String cameraFilePath, originalFilePath;
  Handler uiHandler;
  /**
   * Single-thread scheduler for the 30-second reload, or null when no reload is pending; each
   * scheduleLoadRetry replaces it with a new one.
   */
  ScheduledExecutorService retryExecutor;
  Button photosButton, cameraButton, infoButton, subscribeButton;
  ProgressBar progressBar;
  RecyclerView gridView;
  PhotoGridAdapter gridAdapter;
  ImageCache imageCache;
  LinearLayoutManager gridLayoutManager;
  SensorManager sensorManager;
  Sensor accelerometer;
  ImageView logoView;
  Matrix logoMatrix = new Matrix();
  DisplayMetrics displayMetrics;
  int launchCount;
  /**
   * Grid position from saved state, applied by the next successful load and then reset to -1;
   * values of 0 or less are never applied.
   */
  int restoredScrollPosition = -1;

  /**
   * Reads the photo list off the main thread, then on the main thread fills the adapter, picks the
   * grid message and schedules the next refresh.
   */
  private class LoadPhotosTask extends AsyncTask<Void, Void, List<PhotoItem>> {
    @Override
    protected List<PhotoItem> doInBackground(Void... params) {
      return ImageFiles.loadPhotos(MainActivity.this);
    }

    @Override
    protected void onPostExecute(List<PhotoItem> photos) {
      // Message codes follow showGridMessage: null means the query failed (2), an empty list means
      // no photos (1), and anything else gives 0, which hides the message.
      int gridMessageId;
      if (photos == null)
        gridMessageId = 2;
      else if (photos.size() == 0)
        gridMessageId = 1;
      else
        gridMessageId = 0;

      if (gridMessageId == 0) {
        gridAdapter.setPhotos(photos);
        if (restoredScrollPosition > 0)
          gridLayoutManager.x2(restoredScrollPosition);
      } else {
        // On failure or an empty list the adapter is cleared, so stale thumbnails do not stay next
        // to the message.
        gridAdapter.setPhotos(null);
      }
      // The restored position is dropped after the first load whether or not it was used, so later
      // refreshes keep the user's current scroll.
      restoredScrollPosition = -1;
      gridAdapter.g();
      showGridMessage(gridMessageId);
      // Each completed load queues the next one. Loads that finish after onPause end the chain,
      // and onResume restarts it through loadPhotoList.
      if (!paused)
        scheduleLoadRetry();
    }
  }

  boolean hasStoragePermission() {
    return androidx.core.content.a_2.a(this, storagePermission) == PackageManager.PERMISSION_GRANTED;
  }

  boolean isLandscape() {
    return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
  }

  /**
   * Copies the tapped media-store photo to original.jpg on a worker thread and opens the editor on
   * the UI thread when done. It always returns true, and the grid listener stores that back into
   * loadingOriginal, so the flag stays set until the copy fails here or onResume clears it.
   */
  boolean loadOriginalPhoto(final long photoId) {
    setProgressVisible(true);
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        final String originalPath = String.format("%s/%s", FileUtils.getAppDir(MainActivity.this), "original.jpg");
        (new File(originalPath)).delete();
        final boolean copied = ImageFiles.copyFromMediaStoreToFile(MainActivity.this, photoId, originalPath);
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (!copied) {
              setProgressVisible(false);
              loadingOriginal = false;
              Log.e("MainActivity", "copyFromMediaStoreToFile failed");
            } else {
              openEditor();
            }
          }
        });
      }
    });
    thread.start();
    return true;
  }

  /**
   * Cancels a pending timed reload first, so a direct load and a timed one do not run back to
   * back.
   */
  void loadPhotoList() {
    cancelScheduledRetry();
    (new LoadPhotosTask()).execute();
  }

  /**
   * Landscape maps tiltX to horizontal and tiltY to vertical movement, and portrait swaps the axes
   * with the signs shown. After clamping to [-1, 1], each offset becomes (move - 1) *
   * offsetPixels, so the logo shifts between -2 * offsetPixels and 0. Example: densityDpi 480
   * gives offsetPixels 150, so at rest the translation is (-150, -150) and full tilt reaches 0 or
   * -300.
   */
  void moveLogo(float tiltX, float tiltY) {
    float moveX = isLandscape() ? -tiltX : -tiltY;
    float moveY = isLandscape() ? tiltY : -tiltX;
    moveX = FileUtils.clamp(moveX, -1.0f, 1.0f);
    moveY = FileUtils.clamp(moveY, -1.0f, 1.0f);
    // Integer math scales 100 pixels at 320 dpi to the screen density; for example, 160 dpi gives
    // 50.
    int offsetPixels = (displayMetrics.densityDpi * 100) / 320;
    // Resetting before the translate makes each call set an absolute position instead of adding to
    // the last one.
    logoMatrix.reset();
    logoMatrix.postTranslate((moveX - 1.0f) * offsetPixels, (moveY - 1.0f) * offsetPixels);
    logoView.setImageMatrix(logoMatrix);
  }

  void setProgressVisible(boolean isVisible) {
    progressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
  }

  /**
   * Codes: 1 means no photos, 2 a load error and 3 a denied storage permission; any other value, 0
   * included, hides and blanks the message.
   */
  void showGridMessage(int messageId) {
    TextView messageView = (TextView)findViewById(R.id.message);
    switch (messageId) {
      case 1:
        messageView.setText(getResources().getString(R.string.msg_grid_empty));
        messageView.setVisibility(View.VISIBLE);
        break;
      case 2:
        messageView.setText(getResources().getString(R.string.msg_grid_error));
        messageView.setVisibility(View.VISIBLE);
        break;
      case 3:
        messageView.setText(getResources().getString(R.string.msg_grid_perm));
        messageView.setVisibility(View.VISIBLE);
        break;
      default:
        messageView.setVisibility(View.GONE);
        messageView.setText("");
        break;
    }
  }

  /**
   * Subscribers lose the ad settings entry and see the subscription entry retitled, and that entry
   * then opens subscription_url in a browser instead of starting a purchase. Ad settings are also
   * hidden when the ad manager reports them unavailable.
   */
  void showSettingsMenu() {
    boolean isSubscribed = SubscriptionState.isSubscribed();
    final AdManager adManager = AdManager.getInstance();

    PopupMenu popup = new PopupMenu(this, infoButton);
    MenuInflater inflater = popup.getMenuInflater();
    inflater.inflate(R.menu.settings, popup.getMenu());
    if (isSubscribed || !adManager.isAdSettingsAvailable())
      popup.getMenu().findItem(R.id.ad_settings).setVisible(false);

    if (isSubscribed) {
      MenuItem item = popup.getMenu().findItem(R.id.subscription);
      item.setTitle(getResources().getText(R.string.menu_subscription));
    }

    // Register a listener that will handle menu item clicks
    final boolean finalIsSubscribed = isSubscribed;
    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        String event = null;

        // Handle item selection
        switch (item.getItemId()) {
          case R.id.about:
            AboutDialog.show(MainActivity.this);
            event = "about";
            break;
          case R.id.ad_settings:
            adManager.showAdSettings(MainActivity.this, null);
            event = "ad_settings";
            break;
          case R.id.subscription:
            if (finalIsSubscribed) {
              String url = getResources().getString(R.string.subscription_url);
              Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
              MainActivity.this.startActivity(intent);
            } else if (!openSubscription("MENU")) {
              showMessage(R.string.msg_err_subscribe);
              logError("SUB_NOT_READY_MENU");
            }
            // Logs sub_menu_true or sub_menu_false, which tells subscribers apart from possible
            // buyers.
            event = "sub_menu_" + finalIsSubscribed;
            break;
          case R.id.privacy:
            String url = getResources().getString(R.string.url_privacy);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            MainActivity.this.startActivity(intent);
            event = "privacy";
            break;
        }
        if (event != null)
          logEvent(event);
        // Returns true for every item, unknown ids included, so each click counts as handled.
        return true;
      }
    });
    popup.show();
  }

  void openEditor() {
    setProgressVisible(false);
    Intent intent = new Intent(this, EditActivity.class);
    startActivity(intent);
  }

  /**
   * Creates the app-dir Camera.jpg if it is absent and hands the camera app a FileProvider URI to
   * it; the result comes back in onActivityResult as request 3. If the file cannot be created, the
   * camera is not launched.
   */
  void openCamera() {
    if (cameraFilePath == null)
      return;
    final File image = new File(cameraFilePath);
    try {
      image.createNewFile();
    } catch (IOException e) {
      Log.e("MainActivity", "Create camera file", e);
      return;
    }
    Uri imageUri = FileProvider.getUriForFile(this, "com.pelvavio.hdred.fileprovider", image);

    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
    startActivityForResult(intent, 3);
  }

  /**
   * Opens the system content picker for any image type; the choice comes back as request 2.
   */
  void openGallery() {
    Intent intent = new Intent();
    intent.setType("image/*");
    intent.setAction(Intent.ACTION_GET_CONTENT);
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    startActivityForResult(intent, 2);
  }

  // Reload the photo list after 30 seconds
  void scheduleLoadRetry() {
    // Only one reload may be pending, so the old scheduler is shut down before a new one is made.
    cancelScheduledRetry();
    retryExecutor = Executors.newScheduledThreadPool(1);
    retryExecutor.schedule(new Callable<Object>() {
      @Override
      public Object call() {
        try {
          // The delayed task runs on the scheduler thread, so the reload is posted to uiHandler to
          // start the AsyncTask on the main thread. Any exception while posting is ignored.
          uiHandler.post(new Runnable() {
            @Override
            public void run() {
              loadPhotoList();
            }
          });
        } catch (Exception ignored) {
        }
        return null;
      }
    }, 30, TimeUnit.SECONDS);
  }

  void cancelScheduledRetry() {
    if (retryExecutor == null)
      return;
    // shutdownNow drops the pending reload, but a reload already posted to uiHandler still runs.
    retryExecutor.shutdownNow();
    retryExecutor = null;
  }

  /**
   * Result codes from RateDialog: 1 marks rating done and opens market_url. 2 leaves it undone, so
   * the dialog can return on a later qualifying launch. 3 marks it done without opening anything,
   * and other codes log nothing.
   */
  @Override
  public void onRateDialogResult(int result) {
    String event = null;
    switch (result) {
      case 1:
        Preferences.setRateDone(true);
        String url = getResources().getString(R.string.market_url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
        event = "rate_yes";
        break;
      case 2:
        event = "rate_no";
        break;
      case 3:
        Preferences.setRateDone(true);
        event = "rate_never";
        break;
    }
    if (event != null)
      logEvent(event);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Canceled or failed results are ignored. Request 3 (camera) and request 2 (picker) both put
    // the image in originalFilePath before openEditor runs.
    if (resultCode != Activity.RESULT_OK)
      return;

    if (requestCode == 3) {
      // Moves the shot from Camera.jpg into original.jpg; if that fails, the editor does not open.
      if (!FileUtils.importCameraImage(cameraFilePath, originalFilePath)) {
        showMessage(R.string.msg_err_file_read);
        logError("FILE_READ_CAM");
        return;
      }
      setProgressVisible(true);
      // The worker thread also saves a timestamped copy of the shot for the user. The editor opens
      // even if that save fails, and the failure is only logged.
      Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
          // Q and later store the copy through ImageFiles.saveImageFile. Older versions copy to a
          // file path, then run the media scanner so the gallery sees the file.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String fileName = String.format("%s.jpg", DateFormats.fileNameFormat.format(new Date()));
            String savedPath = ImageFiles.saveImageFile(MainActivity.this, fileName, originalFilePath);
            if (savedPath == null) {
              Log.e("MainActivity", "saveImageFile failed");
              logError("FILE_SAVE_CAM");
            }
            uiHandler.post(() -> {
              openEditor();
            });
          } else {
            String outputPath = String.format("%s/%s.jpg", FileUtils.getPicturesDir(MainActivity.this, true), DateFormats.fileNameFormat.format(new Date()));
            if (!FileUtils.copyFile(originalFilePath, outputPath)) {
              Log.e("MainActivity", "copyFile failed");
              logError("FILE_SAVE_CAM");
            }
            // The editor opens from the scan callback, which is not on the main thread, so the
            // call is posted to uiHandler.
            MediaScannerConnection.scanFile(MainActivity.this, new String[] {outputPath}, null,
                                            new MediaScannerConnection.OnScanCompletedListener() {
                                              @Override
                                              public void onScanCompleted(String path, Uri uri) {
                                                uiHandler.post(() -> {
                                                  openEditor();
                                                });
                                              }
                                            });
          }
        }
      });
      thread.start();
      return;
    }

    if (requestCode == 2) {
      // A picker result with no URI ends silently, before the progress bar is shown.
      final Uri selectedUri = data.getData();
      if (selectedUri == null)
        return;
      setProgressVisible(true);
      Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
          // Copies the picked content to original.jpg off the main thread. On failure the progress
          // bar is hidden and an error message is shown.
          final boolean copied = ImageFiles.copyUriToFile(MainActivity.this, selectedUri, originalFilePath);
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              if (!copied) {
                setProgressVisible(false);
                Log.e("MainActivity", "copyFromMediaStoreToFile failed");
                showMessage(R.string.msg_err_file_read);
                logError("FILE_READ_PHOTOS");
              } else {
                openEditor();
              }
            }
          });
        }
      });
      thread.start();
    }
  }

  /**
   * Every button, info and subscribe included, needs storage permission. Without it, the first tap
   * asks the system (request 1) and later taps show a dialog instead. The info button logs no
   * event.
   */
  @Override
  public void onClick(View view) {
    String event = null;

    if (!hasStoragePermission()) {
      if (!permissionAskedOnClick) {
        permissionAskedOnClick = true;
        ActivityCompat.requestPermissions(this, new String[] {storagePermission}, 1);
      } else {
        showMessageDialog("dlgPermStorage", R.string.msg_err_storage_perm);
      }
      return;
    }
    if (view == cameraButton) {
      event = "camera";
      openCamera();
    } else if (view == photosButton) {
      event = "photos";
      openGallery();
    } else if (view == infoButton) {
      showSettingsMenu();
    } else if (view == subscribeButton) {
      event = "sub_button";
      if (!openSubscription("BUTTON")) {
        showMessage(R.string.msg_err_subscribe);
        logError("SUB_NOT_READY_BUTTON");
      }
    }
    if (event != null)
      logEvent(event);
  }

  /**
   * Landscape uses a vertical list and portrait a horizontal one; finishSetup runs after the views
   * and grid are wired.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null)
      restoredScrollPosition = savedInstanceState.getInt("savedPos");
    setContentView(R.layout.activity_main);
    cameraFilePath = String.format("%s/%s", FileUtils.getAppDir(this), "Camera.jpg");
    originalFilePath = String.format("%s/%s", FileUtils.getAppDir(this), "original.jpg");
    uiHandler = new Handler();

    displayMetrics = getResources().getDisplayMetrics();
    logoView = (ImageView)findViewById(R.id.logo);
    // Places the logo at its rest offset before any sensor reading arrives.
    moveLogo(0.0f, 0.0f);
    sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
    accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

    photosButton = bindButton(R.id.photos, this);
    cameraButton = bindButton(R.id.camera, this);
    infoButton = bindButton(R.id.info, this);
    subscribeButton = bindButton(R.id.subscription, this);
    progressBar = (ProgressBar)findViewById(R.id.progress);

    gridView = (RecyclerView)findViewById(R.id.grid);
    gridView.i(new GridItemTouchListener(this, new GridItemTouchListener.OnGridItemClickListener() {
      @Override
      public void onItemClick(View view, int position) {
        PhotoGridAdapter.GridViewHolder holder = (PhotoGridAdapter.GridViewHolder)gridView.Z(position);
        // holder is null when no bound view holds that position, and loadingOriginal blocks a
        // second tap while a copy runs.
        if (holder != null && !loadingOriginal) {
          loadingOriginal = true;
          // The thumbnail is handed to ImageSelector before the full photo is copied.
          ImageSelector.setThumbnail(holder.thumbnail);
          loadingOriginal = loadOriginalPhoto(holder.photoId);
          logEvent("grid");
        }
      }
    }));
    gridLayoutManager = new LinearLayoutManager(this, isLandscape() ? LinearLayoutManager.VERTICAL :
                                                  LinearLayoutManager.HORIZONTAL, false);
    if (isLandscape())
      gridLayoutManager.z2(true);

    imageCache = new ImageCache(30);
    gridAdapter = new PhotoGridAdapter(this, imageCache);
    gridView.setLayoutManager(gridLayoutManager);
    gridView.setAdapter(gridAdapter);
    gridView.setHasFixedSize(true);

    finishSetup();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  /**
   * Stops sensor updates, the reload chain and the cached thumbnails while the screen is hidden;
   * onResume restarts the sensor and the loading.
   */
  @Override
  protected void onPause() {
    super.onPause();
    if (accelerometer != null)
      sensorManager.unregisterListener(tiltSensorListener);
    paused = true;
    cancelScheduledRetry();
    imageCache.clear();
  }

  /**
   * Only request 1 (storage) is handled. An empty grantResults, as when the request is
   * interrupted, counts as a denial and shows the permission message. A grant loads the photo list
   * at once.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    String event;
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
      switch (requestCode) {
        case 1:
          showGridMessage(3);
          event = "deny_storage";
          break;
        default:
          return;
      }
    } else {
      switch (requestCode) {
        case 1:
          loadPhotoList();
          event = "grant_storage";
          break;
        default:
          return;
      }
    }
    logEvent(event);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Clearing the flag makes a new tap possible after returning from the editor or after a failed
    // copy.
    loadingOriginal = false;
    paused = false;

    if (accelerometer != null)
      sensorManager.registerListener(tiltSensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);

    if (SubscriptionState.isSubscribed())
      subscribeButton.setVisibility(View.GONE);

    // Without permission, the first resume requests it and returns, skipping the rate dialog and
    // the extras. Later resumes fall through without loading, so the grid stays as it was.
    if (hasStoragePermission()) {
      loadPhotoList();
    } else {
      if (!permissionAskedOnResume) {
        permissionAskedOnResume = true;
        ActivityCompat.requestPermissions(this, new String[] {storagePermission}, 1);
        return;
      }
    }

    // The rate prompt shows when launchCount is a multiple of 20, for example 0, 20 or 40, unless
    // it was already shown in this instance or marked done. Otherwise the BaseActivity extras run
    // instead; the two never both run.
    if (!rateShown && !Preferences.isRateDone() && launchCount % 20 == 0) {
      rateShown = true;
      RateDialog.show(this);
    } else {
      resumeExtras();
      refreshExtras(false);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle state) {
    super.onSaveInstanceState(state);
    // Read back in onCreate as restoredScrollPosition.
    state.putInt("savedPos", gridLayoutManager.P1());
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Read on each start, so onResume tests the current count.
    launchCount = Preferences.getLaunchCount();
  }

  @Override
  void onScreenEvent(String status) {
    super.onScreenEvent(status);
  }

  /**
   * Accumulates sensor values into a tilt, so the logo drifts while the device moves and eases
   * back when it is still.
   */
  SensorEventListener tiltSensorListener = new SensorEventListener() {
    float tiltX = 0.0f;
    float tiltY = 0.0f;

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public void onSensorChanged(SensorEvent event) {
      final float K = 0.2f;
      final float Kmax = 0.3f;
      final float Kreset = 0.98f;
      final float tiltLimit = 0.05f;
      float gx = event.values[0];
      float gy = event.values[1];

      // Readings smaller than 0.05 count as still, and the tilt then decays by 2% per event.
      // Larger readings add 0.2 times the value; for example, gx 0.5 adds 0.1. The tilt itself has
      // no bound, but moveLogo gets 0.3 times it and clamps, so past about 3.33 the logo stops
      // moving further.
      if (Math.abs(gx) < tiltLimit) {
        tiltX *= Kreset;
      } else {
        tiltX += K * gx;
      }
      if (Math.abs(gy) < tiltLimit) {
        tiltY *= Kreset;
      } else {
        tiltY += K * gy;
      }
      moveLogo(Kmax * tiltX, Kmax * tiltY);
    }
  };
}
