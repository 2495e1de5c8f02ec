/*
 * Runs the photo editor screen. It puts a GL preview in the layout, shows the top bar that fits
 * the orientation, and turns touches into pan, pinch-zoom or split-view moves. Renderer events
 * arrive as local broadcasts with action "callback". They set the image size, end the busy state
 * and report a finished save, which starts a background SaveImageRunnable. setBusy is the shared
 * lock: it shows the progress bar, locks the controller and input, and pins orientation. Gestures
 * change a copy of the committed transform, and that copy only becomes committed when the finger
 * lifts.
 */
package com.pridatix.edit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvavio.hdred.R;

import java.io.File;

import config.AppFlags;
import app.edit.support.AnimationResetListener;
import app.edit.support.EditCallbacks;
import app.edit.support.EditGlView;
import app.edit.support.FadeOutListener;
import app.edit.support.GlCapabilities;
import app.edit.support.PrefsHolder;
import app.edit.support.SaveImageRunnable;
import app.edit.support.ZoomAnimation;
import util.StringUtils;

public class EditActivity extends BaseActivity implements EditCallbacks,
    FuiController.FuiCallback, ConfirmDialogFragment.ConfirmDialogListener,
    View.OnClickListener {

  /**
   * Split mode cycles 0, 1, 2, 0 on each split click. Mode 1 sends a positive split position to
   * edit (a split along x) and mode 2 sends a negative one (a split along y).
   */
  private static final int MODE_NONE = 0;

  private Edit edit;
  private RelativeLayout previewContainer;
  private EditGlView previewView;
  private ProgressBar progressBar;
  private View portTopBar;
  private View landTopBar;

  private ScaleGestureDetector scaleDetector;

  /**
   * Mirrors the last setBusy value; while true, touches and clicks are ignored.
   */
  private boolean inputLocked;
  /**
   * True only between onResume and onPause. While false, every broadcast except save-done is
   * dropped, and a save error shows no dialog.
   */
  private boolean ready;
  /**
   * Image size from the renderer broadcasts. A height of 0 marks a failed open, and touches are
   * ignored until the width is above 0.
   */
  private int imageWidth;
  private int imageHeight;
  private int splitMode = MODE_NONE;
  /**
   * Fraction of the view where the split sits. It stays between 0.1 and 0.9 while dragging and
   * goes back to 0.5 on each split click.
   */
  private float splitPosition = 0.5f;

  private FuiController uiController;

  /**
   * Committed pan and zoom. gestureTransform is the copy being changed by the current touch, and
   * it is null until the first ACTION_DOWN.
   */
  private ViewTransform viewTransform = new ViewTransform();
  private ViewTransform gestureTransform = null;

  /**
   * Read once in onCreate. When true, orientation stays locked for the activity's life and setBusy
   * leaves it alone.
   */
  private boolean autoRotateDisabled = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Unregistered in onDestroy; the filter matches only the action "callback".
    LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
        new IntentFilter("callback"));

    String filePath = String.format("%s/%s", getFilesDir().getAbsolutePath(), "original.jpg");

    edit = Edit.get(this);

    setContentView(R.layout.activity_edit);

    progressBar = findViewById(R.id.progress);

    previewContainer = findViewById(R.id.preview_container);
    previewView = new EditGlView(this);
    previewContainer.addView(previewView);

    portTopBar = findViewById(R.id.top_port);
    landTopBar = findViewById(R.id.top_land);

    Button splitButton = portTopBar.findViewById(R.id.but_split);
    FileUtils.tintButtonBackground(this, splitButton);
    splitButton = landTopBar.findViewById(R.id.but_split);
    FileUtils.tintButtonBackground(this, splitButton);

    scaleDetector = new ScaleGestureDetector(this, scaleListener);
    previewView.setOnTouchListener(touchListener);

    edit.create();

    uiController = new FuiController(this, this);

    // Keep the progress indicator above the other views.
    progressBar.bringToFront();

    // Must run after uiController is built, because updateLayoutForOrientation calls into it.
    int orientation = getResources().getConfiguration().orientation;
    updateLayoutForOrientation(orientation);

    // If the setting is missing, the default of 1 treats auto-rotate as on, so orientation is not
    // locked.
    int accelerometerRotation = Settings.System.getInt(getContentResolver(),
        Settings.System.ACCELEROMETER_ROTATION, 1);
    autoRotateDisabled = accelerometerRotation == 0;
    if (autoRotateDisabled) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }
  }

  @Override
  public void onConfigurationChanged(Configuration config) {
    // Drops any zoom and pan, so the preview starts again at scale 1 in the new orientation.
    resetTransform();
    updateLayoutForOrientation(config.orientation);
    super.onConfigurationChanged(config);
  }

  private void updateLayoutForOrientation(int orientation) {
    uiController.onOrientationChanged(orientation);
    boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
    portTopBar.setVisibility(landscape ? View.GONE : View.VISIBLE);
    landTopBar.setVisibility(landscape ? View.VISIBLE : View.GONE);
  }

  @Override
  protected void onDestroy() {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    edit.destroy();
    previewContainer.removeView(previewView);
    previewView = null;
    super.onDestroy();
  }

  @Override
  protected void onResume() {
    super.onResume();
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    // The screen stays busy until a CALLBACK_RENDER_READY broadcast calls setBusy(false). ready is
    // set last, so broadcasts are accepted only after the renderer has resumed.
    resetTransform();
    setBusy(true);
    edit.resume();
    previewView.onResume();

    AppFlags.setPendingInterstitial(true);
    ready = true;
  }

  @Override
  protected void onPause() {
    super.onPause();
    ready = false;

    // GL limits are logged at most once. This happens only after they have been queried, and the
    // logged flag is kept on the shared GlCapabilities object.
    GlCapabilities cap = GlCapabilities.get();
    if (cap.isQueried() && !cap.isLogged()) {
      cap.setLogged(true);
      logEvent("gl", String.format("%d-%d-%s", cap.getMaxTextureSize(), cap.getMaxTextureUnits(),
            cap.getRenderer()));
    }

    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    edit.pause();
    previewView.onPause();
  }

  /**
   * Any missing int extra reads as -1.
   */
  private BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      int type = intent.getIntExtra("type", -1);
      int arg1 = intent.getIntExtra("intArg0", -1);
      int arg2 = intent.getIntExtra("intArg1", -1);
      String path = intent.getStringExtra("strArg0");
      String filters = intent.getStringExtra("strArg1");

      // Save-done still gets through while paused, so a save that ends in the background still
      // hands its path to SaveImageRunnable.
      if (!ready && type != Edit.CALLBACK_SAVE_DONE) {
        Log.w("EditActivity", "onReceive: Not ready");
        return;
      }

      switch (type) {
        case Edit.CALLBACK_IMAGE_READY: // Image loaded
          imageWidth = arg1;
          imageHeight = arg2;
          // An image-ready event with height 0 counts as a failed open. The dialog tag "openError"
          // makes onSubDismissed finish the activity.
          if (imageHeight == 0) {
            Log.e("EditActivity", "Cannot open input file");
            EditActivity.AlertDialogFragment.newInstance(getString(R.string.msg_err_file_open), 0)
                .show(getSupportFragmentManager(), "openError");
            logError("FILE_READ_OPEN");
          } else {
            edit.requestRenderCallback();
            previewView.requestRender();
          }
          break;
        case Edit.CALLBACK_SIZE_CHANGED: // Renderer initialized
          // A new size resets pan and zoom, so later clamping works from the new aspect ratio.
          imageWidth = arg1;
          imageHeight = arg2;
          resetTransform();
          previewView.requestRender();
          break;
        case Edit.CALLBACK_RENDER_READY: // Busy state ended
          setBusy(false);
          break;
        // arg1 is an error code and is logged only when nonzero. save_info is
        // "arg2:arg1:orientation": for example arg2=5, arg1=0 in portrait (1) gives "5:0:1".
        // Writing the image runs on a new thread.
        case Edit.CALLBACK_SAVE_DONE: // Save finished
          if (arg1 != 0)
            logError("save_gl_error_" + arg1);
          logEvent("filters", filters);
          String info = String.format("%d:%d:%d", arg2, arg1,
              getResources().getConfiguration().orientation);
          logEvent("save_info", info);
          new Thread(new SaveImageRunnable(EditActivity.this, path)).start();
      }
    }
  };

  @Override
  public void onTrimMemory(int level) {
    super.onTrimMemory(level);
  }

  @Override
  public void onLockChanged(boolean locked) {
    // A locked controller locks input like a busy state until setBusy(false) is called.
    setBusy(locked);
  }

  @Override
  public void onPageChanged(int page) {
    // page is used as a string resource id for the hint text.
    showHint(getResources().getString(page), false);
  }

  @Override
  public void onWidgetSelected(FileUtils.ImageSize imageSize) {
    // Fills the caller's object in place with the current image size.
    imageSize.width = imageWidth;
    imageSize.height = imageHeight;
  }

  @Override
  public void onPanelHidden() {
  }

  @Override
  public void onBackPressed() {
    // The controller gets the first chance to use back. If it doesn't, the user must confirm
    // leaving when at least one edit exists.
    if (uiController.handleBack())
      return;

    if (edit.count() > 0) {
      ConfirmDialogFragment confirm = new ConfirmDialogFragment();
      confirm.messageResId = R.string.msg_quit;
      confirm.show(getSupportFragmentManager(), "dlgYesNo");
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onDialogResult(boolean confirmed) {
    if (confirmed)
      finish();
  }

  @Override
  public void onSubDismissed(String tag) {
    // Closing either error dialog ends the editor.
    if ("saveError".equals(tag) || "openError".equals(tag))
      finish();
  }

  private ScaleGestureDetector.OnScaleGestureListener scaleListener =
      new ScaleGestureDetector.OnScaleGestureListener() {
    @Override
    public boolean onScale(ScaleGestureDetector d) {
      if (gestureTransform != null) {
        // Because onScale returns false, the detector keeps adding up movement, so getScaleFactor
        // stays measured from the start of the pinch. Multiplying by the committed scale gives the
        // total: a committed 2 pinched by 1.5 gives 3, before clamping.
        gestureTransform.scale = d.getScaleFactor() * viewTransform.scale;
        clampTransform();
      }
      return false;
    }

    @Override public boolean onScaleBegin(ScaleGestureDetector d) {
      // Returning true accepts the pinch, so onScale calls follow.
      return true;
    }

    @Override public void onScaleEnd(ScaleGestureDetector d) {
    }
  };

  private View.OnTouchListener touchListener = new View.OnTouchListener() {
    private float downX = 0.f;
    private float downY = 0.f;
    private boolean dragging = false;

    @Override
    public boolean onTouch(View v, MotionEvent e) {
      // Returns true even when the event is ignored, so the view keeps getting the rest of the
      // touch stream.
      if (imageWidth > 0 && !inputLocked) {
        scaleDetector.onTouchEvent(e);
        float curX = e.getX();
        float curY = e.getY();
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
          dragging = false;
          downX = curX;
          downY = curY;
          // Takes a snapshot of the committed transform; every move then works from that starting
          // point.
          gestureTransform = new ViewTransform(viewTransform);
        } else if (e.getAction() == MotionEvent.ACTION_UP && gestureTransform != null) {
          viewTransform = gestureTransform;
          if (viewTransform.scale < 1.f) {
            viewTransform.scale = 1.f;
            Animation.AnimationListener listener = new AnimationResetListener(Edit.get(null));
            Animation anim = new ZoomAnimation(EditActivity.this);
            anim.setDuration(0);
            anim.setAnimationListener(listener);
            previewView.startAnimation(anim);
          }
        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
          // Once a pinch is seen, the rest of the gesture neither pans nor moves the split. The
          // flag is cleared only by the next ACTION_DOWN.
          if (!dragging && scaleDetector.isInProgress())
            dragging = true;
          if (!dragging) {
            if (splitMode != MODE_NONE) {
              if (splitMode == 1) {
                // Mode 1 uses the x fraction: touching at 270 of a 1080-wide view gives 0.25. Mode
                // 2 flips the y fraction: y 270 of 1080 gives 0.75, which is then sent negated.
                splitPosition = FileUtils.clamp(curX / previewView.getWidth(), 0.1f, 0.9f);
              } else {
                splitPosition = 1 - FileUtils.clamp(curY / previewView.getHeight(), 0.1f, 0.9f);
              }
              edit.setView(Edit.VIEW_STYLE_SPLIT, splitMode == 1 ? splitPosition : -splitPosition);
            } else if (gestureTransform != null) {
              // New pan = finger movement since ACTION_DOWN plus the committed pan, then kept
              // within bounds by clampTransform.
              gestureTransform.panX = curX - downX + viewTransform.panX;
              gestureTransform.panY = curY - downY + viewTransform.panY;
              clampTransform();
            }
          }
        }
        previewView.requestRender();
      }
      return true;
    }
  };

  @Override
  public void onClick(View v) {
    // Ignored while busy, so no undo, split or save can start during a render or save.
    if (inputLocked)
      return;

    boolean rendered = false;
    switch (v.getId()) {
      case R.id.but_back:
        if (edit.count() > 0) {
          ConfirmDialogFragment confirm = new ConfirmDialogFragment();
          confirm.messageResId = R.string.msg_quit;
          confirm.show(getSupportFragmentManager(), "dlgYesNo");
        } else {
          finish();
        }
        break;
      case R.id.but_undo: {
        // An open widget is closed first; the last edit is undone only when no widget was open
        // or the widget had pushed an edit.
        boolean widgetOpen = uiController.getCurrentId() > 0;
        boolean undoEdit = false;
        if (widgetOpen) {
          undoEdit = uiController.getWidget().hasPushedEdit();
          uiController.handleBack();
          // If closing the first widget leaves another one open, that one is closed too, and
          // whether it pushed an edit decides the undo.
          if (uiController.getCurrentId() != 0) {
            undoEdit = uiController.getWidget().hasPushedEdit();
            uiController.handleBack();
          }
        }
        if (!widgetOpen || undoEdit) {
          // pop returns false when there is nothing to undo; the undo hint is then shown at the
          // top.
          if (edit.pop()) {
            refreshPreview();
            rendered = true;
          }
        } else {
          // Closing a widget that pushed no edit counts as a finished undo step.
          rendered = true;
        }
        if (rendered) {
          logButtonClick("undo");
        } else {
          showHint(getResources().getString(R.string.msg_undo), true);
        }
        break;
      }
      case R.id.but_split:
        splitPosition = 0.5f;
        ++splitMode;
        if (splitMode > 2)
          splitMode = MODE_NONE;
        // Each click moves one step: 0 to 1 gives split 0.5, 1 to 2 gives -0.5, and 2 goes back to
        // the normal view.
        if (splitMode == MODE_NONE) {
          edit.setView(Edit.VIEW_STYLE_NORMAL, 0);
        } else {
          edit.setView(Edit.VIEW_STYLE_SPLIT, splitMode == 1 ? 0.5f : -0.5f);
        }
        portTopBar.findViewById(R.id.but_split).setSelected(splitMode != MODE_NONE);
        landTopBar.findViewById(R.id.but_split).setSelected(splitMode != MODE_NONE);
        logButtonClick("split");
        break;
      case R.id.but_save:
        // Busy stays on until onSaveFinished calls setBusy(false).
        setBusy(true);
        edit.save();
        logButtonClick("save");
        break;
    }
    // Runs after every click, including clicks with an id not handled above.
    previewView.requestRender();
  }

  public void refreshPreview() {
    previewView.requestRender();
  }

  private void setBusy(boolean busy) {
    // With auto-rotate on, orientation is locked while busy and follows the sensor again
    // afterwards.
    if (!autoRotateDisabled)
      setRequestedOrientation(busy ? ActivityInfo.SCREEN_ORIENTATION_LOCKED
          : ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
    uiController.setLocked(busy);
    inputLocked = busy;
  }

  public void onSaveFinished(Uri uri) {
    setBusy(false);

    if (uri == null) {
      Log.e("EditActivity", "Cannot save output file");
      logError("FILE_SAVE_NULL_URI");
      // Add a warning when storage is low.
      String baseMsg = getResources().getString(R.string.msg_err_file_save);
      // Free space in MiB: 52,428,800 bytes / 1024 / 1024 = 50, which is under 100 and adds the
      // storage note.
      // Without shared storage (no external files dir) there is no usable space.
      File dir = getExternalFilesDir(null);
      int mb = dir == null ? 0 : (int) (dir.getUsableSpace() / 1024 / 1024);
      if (mb < 100) {
        logError("LOW_STORAGE");
        String storageMsg = String.format(getResources().getString(R.string.msg_err_fmt_storage), mb);
        baseMsg = StringUtils.joinLines(baseMsg, storageMsg);
      }
      // After onPause only the error log is written; no dialog is shown.
      if (ready) {
        AlertDialogFragment.newInstance(baseMsg, 0)
            .show(getSupportFragmentManager(), "saveError");
      }
      return;
    }

    // Counts successful saves under the "saves" key.
    PrefsHolder prefsHolder = PrefsHolder.getInstance(this);

    SharedPreferences.Editor editor = prefsHolder.prefs.edit();
    editor.putInt("saves", prefsHolder.prefs.getInt("saves", 0) + 1);
    editor.apply();

    // Hands the saved URI and the preview path to SavedActivity, then closes the editor.
    Intent intent = new Intent(this, SavedActivity.class);
    Bundle bundle = new Bundle();
    bundle.putString("uri", uri.toString());
    bundle.putString("previewPath", FileUtils.getPreviewPath(this));
    intent.putExtras(bundle);

    startActivity(intent);
    finish();
  }

  private void showHint(String hint, boolean top) {
    // Picks the top hint, or the bottom hint that fits the orientation.
    int id = top ? R.id.hint_top : (uiController.isLandscape() ? R.id.hint_land : R.id.hint_port);
    TextView hintView = findViewById(id);
    if (!uiController.isLandscape() && !top) {
      // In portrait, the bottom hint is lifted above the button row, plus the open widget's
      // buttons when one is open.
      int baseMargin = Math.round(getResources().getDimension(R.dimen.hint_base_margin));
      int buttonSize = Math.round(getResources().getDimension(R.dimen.fui_button_dim));
      int margin = baseMargin + buttonSize;
      if (uiController.getCurrentId() > 0)
        margin += uiController.getWidget().getButtonSize();
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hintView.getLayoutParams();
      params.bottomMargin = margin;
      hintView.setLayoutParams(params);
    }
    hintView.setText(hint);

    // The hint stays for 1.5 s, then fades over 200 ms; FadeOutListener is given the hint view.
    Animation anim = new AlphaAnimation(1.f, 0.f);
    anim.setDuration(200);
    anim.setStartOffset(1500);
    Animation.AnimationListener listener = new FadeOutListener(hintView);
    anim.setAnimationListener(listener);
    hintView.startAnimation(anim);
  }

  private void resetTransform() {
    // Goes back to scale 1 with no pan and sends that to edit at once.
    viewTransform = new ViewTransform();
    edit.setPanAndZoom(viewTransform.panX, viewTransform.panY, viewTransform.scale);
  }

  private void clampTransform() {
    // Scale is kept between 0.9 and 4. At 1 or less the image fits the view, so pan is zeroed.
    gestureTransform.scale = FileUtils.clamp(gestureTransform.scale, 0.9f, 4);
    if (gestureTransform.scale <= 1) {
      gestureTransform.panX = 0;
      gestureTransform.panY = 0;
    } else {
      // Example: a 4000x3000 image (aspect 1.33) in a 1080x1920 view (aspect 0.56) fits to
      // 1080x810. At scale 2 it is 2160x1620, so pdx=540 and panX stays within ±540, while pdy is
      // -150, so panY is 0.
      float imageAspect = imageWidth / (float) imageHeight;
      float viewWidth = previewView.getWidth();
      float viewHeight = previewView.getHeight();
      float viewAspect = viewWidth / viewHeight;
      float actualWidth;
      float actualHeight;

      if (imageAspect > viewAspect) {
        actualWidth = viewWidth;
        actualHeight = viewWidth / imageAspect;
      } else {
        actualWidth = viewHeight * imageAspect;
        actualHeight = viewHeight;
      }

      actualWidth *= gestureTransform.scale;
      actualHeight *= gestureTransform.scale;

      float pdx = (actualWidth - viewWidth) / 2;
      float pdy = (actualHeight - viewHeight) / 2;
      gestureTransform.panX = pdx <= 0 ? 0 : FileUtils.clamp(gestureTransform.panX, -pdx, pdx);
      gestureTransform.panY = pdy <= 0 ? 0 : FileUtils.clamp(gestureTransform.panY, -pdy, pdy);
    }
    // Only edit sees these values now; viewTransform is updated when the finger lifts.
    edit.setPanAndZoom(gestureTransform.panX, gestureTransform.panY, gestureTransform.scale);
  }

  /**
   * Plain pan and zoom value; the copy constructor gives each gesture its own snapshot.
   */
  private static final class ViewTransform {
    float scale = 1.f;
    float panX = 0.f;
    float panY = 0.f;

    public ViewTransform() {
    }

    public ViewTransform(ViewTransform src) {
      panX = src.panX;
      panY = src.panY;
      scale = src.scale;
    }
  }
}
