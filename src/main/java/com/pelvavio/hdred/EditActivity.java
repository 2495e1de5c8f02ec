package com.pelvavio.hdred;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvavio.lib.Edit;

import java.util.Date;

/**
 * The editing screen.
 */
public class EditActivity extends BaseActivity implements EditCallbacks,
        ToolbarController.Listener, View.OnClickListener, ConfirmDialog.ConfirmDialogListener {
    // Image scale and pan range.
    static final float MIN_SCALE = 0.9f;
    static final float MAX_SCALE = 4;
    // Range of split slider position.
    static final float MIN_SPLIT_POS = 0.1f;
    static final float MAX_SPLIT_POS = 0.9f;

    // Before/after comparison mode.
    int splitMode = 0;
    // Split slider position relative to the preview view dimension (width in mode 1, height in
    // mode 2).
    float splitPosition = 0.5f;
    // Image pan and zoom state when screen is idle.
    ZoomState committedZoom = new ZoomState();
    // Pan and zoom state when screen is touched.
    ZoomState gestureZoom = null;
    // Image width used to prevent panning the image out of screen.
    int imageWidth;
    // Image height.
    int imageHeight;
    // Whether the screen rotation is locked.
    boolean autoRotateLocked = false;

    // Indicates that onResume has been called and no onPause yet.
    boolean resumed;

    // Editor API.
    Edit edit;
    // API to handle Android toolbar buttons.
    ToolbarController controls;

    /**
     * Handles commands from Edit asynchronous callbacks.
     */
    BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // Callbacks that arrive between onPause and onResume are dropped, not queued, so the
            // editor must re-send state after resume.
            if (!resumed) {
                Log.w("EditActivity", "onReceive: Not ready");
                return;
            }
            // Missing extras read as -1, so an intent without "type" falls to the default case and
            // returns without rendering.
            int type = intent.getIntExtra("type", -1);
            int intArg0 = intent.getIntExtra("intArg0", -1);
            int intArg1 = intent.getIntExtra("intArg1", -1);
            String strArg0 = intent.getStringExtra("strArg0");
            String strArg1 = intent.getStringExtra("strArg1");
            switch (type) {
            // Save results go to saveImage and return here without rendering.
            case 4:
                saveImage(intArg0, intArg1, strArg0, strArg1);
                return;
            // Only clears the busy state; nothing is rendered.
            case 2:
                setSaving(false);
                return;
            // Stores the image size and asks the editor for another callback. Once imageWidth is
            // above 0, hasImage turns true and touches are handled.
            case 1:
                imageWidth = intArg0;
                imageHeight = intArg1;
                // Requests a render of the edited image.
                edit.requestRenderCallback();
                break;
            // Unlike case 1, this keeps the new size and also resets pan and zoom to the fitted
            // view.
            case 3:
                imageWidth = intArg0;
                imageHeight = intArg1;
                // Resets the zoom for the loaded image.
                resetZoom();
                break;
            default:
                return;
            }
            // Reached only from cases 1 and 3.
            previewView.render();
        }
    };

    PreviewView previewView;
    ProgressBar progressBar;
    View topPortrait;
    View topLandscape;
    ScaleGestureDetector scaleDetector;
    RelativeLayout previewContainer;
    Handler handler;
    boolean saving;

    // Creates a confirmation dialog to show Quit dialog.
    void confirmQuit() {
        ConfirmDialog.show(this, R.string.msg_quit);
    }

    // Returns true when an image is loaded.
    boolean hasImage() {
        // imageWidth is set only by callback types 1 and 3, so this stays false until one of them
        // arrives.
        return imageWidth > 0;
    }

    // Shows the hint text with a fade-in.
    void showHint(String s) {
        TextView v = (TextView) findViewById(R.id.hint);
        v.setText(s);
        ImageSelector.fadeIn(v);
    }

    // Toggles between before/after comparison modes.
    void toggleSplit() {
        // Cycles 0 → 1 → 2 → 0. Each new mode starts with the split centred.
        splitPosition = 0.5f;
        if (++splitMode > 2) {
            splitMode = 0;
        }
        if (splitMode == 0) {
            edit.setView(1, 0);
        } else {
            // Mode 2 passes the position negated, so the sign alone tells the two split modes
            // apart in the same call.
            edit.setView(4,
                    splitMode == 1 ? splitPosition : -splitPosition);
        }
        // Both toolbars are updated because either one may become visible after a rotation.
        topPortrait.findViewById(R.id.but_split).setSelected(splitMode != 0);
        topLandscape.findViewById(R.id.but_split).setSelected(splitMode != 0);
    }

    // Resets the image pan and zoom.
    void resetZoom() {
        // A fresh ZoomState is scale 1 with no pan.
        committedZoom = new ZoomState();
        edit.setPanAndZoom(committedZoom.panX, committedZoom.panY, committedZoom.scale);
    }

    // Stores the saved image in the gallery and opens the saved screen.
    void saveImage(int gl_error, int frame, String path, String state) {
        // A nonzero GL error is reported, but the save still goes ahead.
        if (gl_error != 0) {
            reportError("save_gl_error_" + gl_error);
        }
        int orientation = getResources().getConfiguration().orientation;
        logEvent(String.format("saved_%d_%d_%d_%s", orientation, gl_error, frame, state));
        final String temp = path;
        // Copies the saved image to the public Pictures directory.
        (new Thread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= 29) {
                    String filename = String.format("%s.jpg",
                            DateFormats.DATE_FORMAT.format(new Date()));
                    // Creates a MediaStore entry on Android 10+.
                    Uri uri = ImageFiles.createMediaUri(EditActivity.this, filename, temp);
                    // The uri may be null; openSaved handles that case.
                    handler.post(() -> openSaved(uri));
                } else {
                    // Copy saved image to the public Pictures directory for Android 9-.
                    String filename = String.format("%s/%s.jpg",
                            FileUtils.getPhotoDir(EditActivity.this, true),
                            DateFormats.DATE_FORMAT.format(new Date()));
                    FileUtils.copyFile(temp, filename);
                    // Scans the copied file so that it gets a media uri.
                    MediaScannerConnection.scanFile(EditActivity.this, new String[] { filename },
                            null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String filePath, Uri uri) {
                                    // The scan callback is not tied to the UI thread, so openSaved
                                    // is posted to handler.
                                    handler.post(() -> openSaved(uri));
                                }
                            });
                }
            }
        })).start();
    }

    /**
     * While busy, the screen orientation is locked. Afterwards it is released to the sensor,
     * unless onCreate already locked it because system auto-rotation is off. The saving flag makes
     * onClick and touch handling ignore input.
     */
    void setSaving(boolean value) {
        // Locks the screen rotation while busy unless auto-rotation is off.
        if (!autoRotateLocked) {
            setRequestedOrientation(
                    value ? ActivityInfo.SCREEN_ORIENTATION_LOCKED :
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        progressBar.setVisibility(value ? View.VISIBLE : View.GONE);
        controls.setEnabled(!value);
        saving = value;
    }

    void updateLayoutForOrientation(int orientation) {
        controls.setOrientation(orientation);
        boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Exactly one of the two top bars is visible at a time.
        topPortrait.setVisibility(landscape ? View.GONE : View.VISIBLE);
        topLandscape.setVisibility(!landscape ? View.GONE : View.VISIBLE);
    }

    /**
     * Ensures that the pan is not outside the image.
     */
    void clampPan() {
        gestureZoom.scale = FileUtils.clamp(gestureZoom.scale, MIN_SCALE, MAX_SCALE);
        if (gestureZoom.scale <= 1.0f) {
            gestureZoom.panX = 0;
            gestureZoom.panY = 0;
        } else {
            float imgAspect = imageWidth / (float) imageHeight;
            float viewWidth = previewView.getWidth();
            float viewHeight = previewView.getHeight();
            float viewAspect = viewWidth / viewHeight;
            float displayWidth;
            float displayHeight;
            if (imgAspect > viewAspect) {
                // Image fills the view width.
                displayWidth = viewWidth;
                displayHeight = viewWidth / imgAspect;
            } else {
                // Image fills the view height.
                displayHeight = viewHeight;
                displayWidth = viewHeight * imgAspect;
            }
            float max_right = (displayWidth * gestureZoom.scale - viewWidth) / 2;
            float max_down = (displayHeight * gestureZoom.scale - viewHeight) / 2;
            gestureZoom.panX = max_right <= 0 ? 0 :
                    FileUtils.clamp(gestureZoom.panX, -max_right, max_right);
            gestureZoom.panY = max_down <= 0 ? 0 :
                    FileUtils.clamp(gestureZoom.panY, -max_down, max_down);
        }
        // Only the clamped state is passed to the editor.
        edit.setPanAndZoom(gestureZoom.panX, gestureZoom.panY, gestureZoom.scale);
    }

    // Opens the saved activity.
    void openSaved(Uri uri) {
        // Clears busy before leaving.
        setSaving(false);
        if (uri == null) {
            // Report this case when creating a media store uri or mediascanner returns empty uri.
            reportError("save_null_uri");
            // A bare content uri is passed in place of null so SavedActivity still opens.
            uri = Uri.parse("content://");
        }
        Intent it = new Intent(this, SavedActivity.class);
        Bundle b = new Bundle();
        b.putString("uri", uri.toString());
        b.putString("previewPath", FileUtils.getPreviewPath(this));
        it.putExtras(b);
        startActivity(it);
        // Finishing keeps the editor off the back stack once the save is done.
        finish();
    }

    /** ZoomState represents the image pan and zoom. */
    class ZoomState {
        // Image zoom: 1 for no zoom, 2 for 2x zoom, etc.
        float scale = 1;

        // Image pan in pixels at the current zoom (screen dimension).
        float panX = 0;
        float panY = 0;

        public ZoomState() {
        }

        // Makes a copy of the given state.
        public ZoomState(ZoomState z) {
            panX = z.panX;
            panY = z.panY;
            scale = z.scale;
        }
    }

    /**
     * ScaleListener receives scaling callbacks and updates the current pan and zoom state.
     */
    ScaleGestureDetector.OnScaleGestureListener scaleListener =
            new ScaleGestureDetector.OnScaleGestureListener() {
                @Override
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    // Returning true accepts the pinch so onScale calls follow.
                    return true;
                }

                /**
                 * Sets the gesture zoom to the committed zoom times the scale factor.
                 */
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    if (gestureZoom != null) {
                        gestureZoom.scale = committedZoom.scale * detector.getScaleFactor();
                        clampPan();
                    }
                    return false;
                }

                @Override
                public void onScaleEnd(ScaleGestureDetector detector) {
                }
            };

    /**
     * Propagates touch events to the gesture detector and tracks the pan and zoom state when user
     * pan/zoom the image.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Touch down position.
        float downX = 0;
        float downY = 0;
        boolean isScaling = false;

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touches are consumed but ignored until an image is loaded or while busy.
            if (!hasImage() || saving) {
                // Ignore touch when no image is loaded or being busy.
                return true;
            }
            // Every event reaches the scale detector first so pinch state stays current.
            scaleDetector.onTouchEvent(event);
            float x = event.getX();
            float y = event.getY();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isScaling = false;
                downX = x;
                downY = y;
                // Each gesture starts from a copy of the committed state.
                gestureZoom = new ZoomState(committedZoom);
            } else if (event.getAction() == MotionEvent.ACTION_UP && gestureZoom != null) {
                committedZoom = gestureZoom;
                // Scales between 0.9 and 1 are allowed during a pinch but snap back to 1 on
                // release.
                if (gestureZoom.scale < 1) {
                    // Reset to no zoom for smaller than 1 scale.
                    committedZoom.scale = 1;
                    ImageSelector.animateZoom(previewView, 1, 1, EditActivity.this);
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Once a pinch starts, panning stays off until the next ACTION_DOWN, even if one
                // finger keeps moving.
                if (!isScaling && scaleDetector.isInProgress()) {
                    isScaling = true;
                }
                if (!isScaling) {
                    if (splitMode == 0) {
                        // Pan editing is active when moving without scaling.
                        if (gestureZoom != null) {
                            // Pan equals the committed pan plus the finger offset since
                            // ACTION_DOWN.
                            gestureZoom.panX = committedZoom.panX + (x - downX);
                            gestureZoom.panY = committedZoom.panY + (y - downY);
                            clampPan();
                        }
                    } else {
                        // Adjusts the split position when comparison is active.
                        if (splitMode == 1) {
                            // The split follows the finger's x as a fraction of the view width,
                            // kept within 0.1–0.9.
                            splitPosition = FileUtils.clamp(x / previewView.getWidth(),
                                    MIN_SPLIT_POS, MAX_SPLIT_POS);
                        } else {
                            // Vertical split: y at 25% of the height gives 0.75. Clamping happens
                            // before the subtraction, so the result still stays within 0.1–0.9.
                            splitPosition = 1 - FileUtils.clamp(y / previewView.getHeight(),
                                    MIN_SPLIT_POS, MAX_SPLIT_POS);
                        }
                        edit.setView(4,
                                splitMode == 1 ? splitPosition : -splitPosition);
                    }
                }
            }
            previewView.render();
            return true;
        }
    };

    @Override
    void onDialogClosed(String tag) {
    }

    @Override
    public void fillImageSize(FileUtils.ImageSize imageSize) {
        imageSize.width = imageWidth;
        imageSize.height = imageHeight;
    }

    @Override
    public void setProgressVisible(boolean value) {
        setSaving(value);
    }

    @Override
    public void showHintResource(int message) {
        showHint(getResources().getString(message));
    }

    @Override
    public void finishIf(boolean value) {
        if (value) {
            finish();
        }
    }

    @Override
    public void onRefresh(boolean reset) {
        if (reset) {
            setSaving(true);
            edit.requestRenderCallback();
        }
        previewView.render();
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onBackPressed() {
        // The toolbar gets first chance to consume back.
        if (controls.handleBackPress()) {
            return;
        }
        // Leaving with edits on record asks for confirmation.
        if (edit.count() > 0) {
            confirmQuit();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Clicks are ignored while busy, so a save cannot start twice.
        if (saving) {
            return;
        }
        switch (v.getId()) {
            case R.id.but_save:
                // Busy is set before save. It is cleared when the save result reaches openSaved.
                setSaving(true);
                edit.save();
                break;
            case R.id.but_split:
                toggleSplit();
                logEvent("split");
                break;
            case R.id.but_back:
                if (edit.count() > 0) {
                    confirmQuit();
                } else {
                    finish();
                }
                break;
        }
        previewView.render();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Pan limits depend on the view size, so the zoom is reset when the configuration changes.
        resetZoom();
        updateLayoutForOrientation(newConfig.orientation);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater();
        handler = new Handler();
        // Editor callbacks arrive as local broadcasts with the action "callback".
        LocalBroadcastManager.getInstance(this).registerReceiver(commandReceiver,
                new IntentFilter("callback"));
        String origPath = String.format("%s/%s", FileUtils.getAppDir(this), "original.jpg");
        edit = Edit.get(this);
        setContentView(R.layout.activity_edit);
        progressBar = findViewById(R.id.progress);
        previewContainer = findViewById(R.id.preview_container);
        previewView = new PreviewView(this);
        previewContainer.addView(previewView);
        topPortrait = findViewById(R.id.top_port);
        topLandscape = findViewById(R.id.top_land);
        Button butSplitPortrait = topPortrait.findViewById(R.id.but_split);
        Button butSplitLandscape = topLandscape.findViewById(R.id.but_split);

        FileUtils.tintButton(this, butSplitPortrait);
        FileUtils.tintButton(this, butSplitLandscape);

        scaleDetector = new ScaleGestureDetector(this, scaleListener);
        previewView.setOnTouchListener(touchListener);
        edit.create();
        controls = new ToolbarController(this, this);
        progressBar.bringToFront();
        updateLayoutForOrientation(getResources().getConfiguration().orientation);
        // Keeps the current orientation when the system auto-rotation is off.
        autoRotateLocked = Settings.System.getInt(getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION, 1) == 0;
        if (autoRotateLocked) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed before the editor is destroyed, so no callback reaches a
        // torn-down activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(commandReceiver);
        edit.destroy();
        previewContainer.removeView(previewView);
        previewView = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared right after super.onPause so the receiver drops callbacks from here on.
        resumed = false;
        hideAds();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        edit.pause();
        previewView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        resetZoom();
        // Show progress bar while waiting for the original or preview images.
        setSaving(true);
        setAdsEnabled(true);
        edit.resume();
        previewView.resume();
        // Set last, after the editor and preview have resumed.
        resumed = true;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }
}
