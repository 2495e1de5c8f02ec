/*
 * Drives EditActivity under Robolectric after opening it the way the home screen does. Results are
 * checked through its views, fields read by reflection and the Edit engine's edit count. Helpers
 * wrap the common steps: open writes the picture into HomeTest's media store and taps it, waitFor
 * spins the main looper for background work, tool and click press views, and touch and pinch feed
 * gestures to the preview. Each test covers one area: loading and errors, tools, sliders with OK
 * and Cancel, undo, split, zoom with pan, and leaving.
 */
package com.pridatix.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pelvavio.hdred.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowScaleGestureDetector;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The editor with the engine stand-in: open, tools, undo, split, zoom, leave. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private EditActivity editor;
    private FuiController ui;
    private Edit edit;

    @Before
    public void setUp() {
        // Resetting the static instance before each test stops the engine from being shared
        // between tests.
        Edit.instance = null; // the engine's data path is the files dir of this test's app
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of idling and a 10 ms sleep, about 3 seconds of real time, for
        // background work. The final idle runs anything posted after the last check. A condition
        // still false afterwards is left for the caller's assertion to catch.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the editor as the app does: a 40x30 photo (or a file that is no image when photo is false) in the
     * MediaStore, tapped in the home screen's grid.
     */
    private void open(boolean photo) throws Exception {
        HomeTest home = new HomeTest();
        home.setUp();
        // The value returned by media.add is passed to media.get with the _data column, giving the
        // file path the content is written to.
        File original = new File(home.media.get(home.media.add("a.jpg", "b1", "Beach", 100), "_data"));
        if (photo) {
            try (FileOutputStream out = new FileOutputStream(original)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } else {
            Files.write(original.toPath(), "no image".getBytes());
        }
        // HomeTest builds the home screen, and tapping the first grid cell makes it start the
        // editor. HomeTest.started then supplies that intent for building EditActivity.
        MainActivity main = home.main(true).get();
        HomeTest.tap(main.gridView, 0);
        home.tearDown();
        editor = Robolectric.buildActivity(EditActivity.class, HomeTest.started(main)).setup().get();
        // This field, and scaleDetector, viewTransform, gestureTransform, splitMode and
        // splitPosition, are read by name through reflection, so renaming them in the editor
        // breaks these tests.
        ui = ReflectionHelpers.getField(editor, "uiController");
        edit = Edit.get(null);
        // Only a real photo waits for the progress view to go away. The non-image case leaves the
        // waiting to the dialog lookup.
        if (photo) waitFor(() -> editor.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
    }

    private AlertDialog dialog(String tag) throws InterruptedException {
        // Waits for a fragment with the tag. If it never appears, the assertion fails with the tag
        // as its message.
        waitFor(() -> editor.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment fragment = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return (AlertDialog) fragment.getDialog();
    }

    private FuiController.Panel panel() {
        // The tests drive the portrait set throughout, matching the fui_port views they click.
        return ui.panels.get(false);
    }

    /**
     * Clicks toolbar child id - 1, since the buttons are added in id order, and then checks that
     * widget id is open.
     */
    private void tool(int id) {
        ((ViewGroup) editor.findViewById(R.id.fui_port_toolbar)).getChildAt(id - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(id, ui.getCurrentId());
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String hint(int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    private void touch(int action, float x, float y) {
        // The preview is the first child of preview_container. Events go through
        // dispatchTouchEvent, so the editor's own touch handling runs.
        View preview = ((ViewGroup) editor.findViewById(R.id.preview_container)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void pinch(float factor) {
        ScaleGestureDetector detector = ReflectionHelpers.getField(editor, "scaleDetector");
        ShadowScaleGestureDetector shadow = shadowOf(detector);
        // A down event starts the gesture. The scale listener is then called directly with the
        // shadow's factor instead of feeding two-finger events.
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        shadow.setScaleFactor(factor);
        shadow.getListener().onScale(detector);
    }

    private float transform(String field) {
        Object transform = ReflectionHelpers.getField(editor, "viewTransform");
        return ReflectionHelpers.getField(transform, field);
    }

    @Test
    public void openShowsEngineSizeAndLeavesBusyState() throws Exception {
        open(true);
        FileUtils.ImageSize size = new FileUtils.ImageSize();
        // onWidgetSelected fills in the engine's image size, 40 by 30 for the test photo, which
        // shows the file was read.
        editor.onWidgetSelected(size);
        assertEquals(40, size.width);
        assertEquals(30, size.height);
        assertEquals(View.GONE, editor.findViewById(R.id.progress).getVisibility());
        // An enabled first toolbar button shows the busy state was left after loading.
        assertTrue(((ViewGroup) editor.findViewById(R.id.fui_port_toolbar)).getChildAt(0).isEnabled());
    }

    @Test
    public void unreadableOriginalShowsOpenErrorAndClosingItFinishes() throws Exception {
        open(false);
        AlertDialog error = dialog("openError");
        // The error dialog alone does not finish the screen; only pressing its button does.
        assertFalse(editor.isFinishing());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(editor::isFinishing);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void eachToolOpensItsPanelAndHintAndBackClosesIt() throws Exception {
        open(true);
        for (int id = 1; id <= 11; id++) {
            tool(id);
            FuiWidget widget = ui.getWidget();
            FuiController.Panel p = panel();
            // A widget passes if any of its slider, button row or recycler is visible and not
            // empty.
            boolean shown = p.slider.getVisibility() == View.VISIBLE && p.slider.getChildCount() > 0
                    || p.buttons.getVisibility() == View.VISIBLE && p.buttons.getChildCount() > 0
                    || p.recycler.getVisibility() == View.VISIBLE && p.recycler.getAdapter().getItemCount() > 0;
            assertTrue(widget.getClass().getSimpleName(), shown);
            // A widget whose title id is 0 has no hint to check.
            if (widget.getTitleResId() != 0) assertEquals(context.getString(widget.getTitleResId()), hint(R.id.hint_port));
            // Back with no item open closes the widget, and the editor keeps running.
            editor.onBackPressed();
            assertEquals(0, ui.getCurrentId());
            assertFalse(editor.isFinishing());
        }
    }

    @Test
    public void sliderSetsArgsOkCommitsCancelRestoresBackClosesItemFirst() throws Exception {
        open(true);
        tool(1); // Adjust
        panel().buttons.getChildAt(0).performClick(); // contrast
        SeekBar bar = panel().slider.findViewById(R.id.seekbar);
        // Slider progress 7500 must give a pending contrast of 0.5, and the uncommitted change
        // already counts as one entry.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 7500, true);
        AdjustWidget adjust = (AdjustWidget) ui.getWidget();
        assertEquals(0.5f, adjust.pending.con, 1e-4);
        assertEquals(1, edit.count());
        panel().slider.findViewById(R.id.ok).performClick();
        assertEquals(0.5f, adjust.current.con, 1e-4);
        // Saturation is moved to 0 and then cancelled, so current keeps its default of 1.
        panel().buttons.getChildAt(1).performClick(); // saturation
        bar = panel().slider.findViewById(R.id.seekbar);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 0, true);
        assertEquals(0f, adjust.pending.sat, 1e-4);
        panel().slider.findViewById(R.id.cancel).performClick();
        assertEquals(1f, adjust.current.sat, 1e-4);
        editor.onBackPressed();
        assertEquals(0, ui.getCurrentId());
        assertEquals(1, edit.count()); // the committed edit stays

        tool(4); // Flip: a choice, then Cancel
        panel().buttons.getChildAt(1).performClick();
        // Flip's second button sets dir 1 and adds an uncommitted second entry.
        assertEquals(1, ((FlipWidget) ui.getWidget()).pending.dir);
        assertEquals(2, edit.count());
        panel().slider.findViewById(R.id.cancel).performClick();
        assertEquals(0, ui.getCurrentId());
        // Here Cancel both drops the uncommitted entry and closes the widget.
        assertEquals(1, edit.count()); // the uncommitted choice is gone

        tool(5); // Fx: a thumbnail picks the preset
        // 100 ms of looper time lets the recycler fill before child 1 is clicked; that thumbnail
        // selects preset 132.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        panel().recycler.getChildAt(1).performClick();
        assertEquals(132, ((FxWidget) ui.getWidget()).working.id);
        assertEquals(2, edit.count());
        editor.onBackPressed();
        // Two Backs are needed before the count drops back to 1, which shows the preset was never
        // committed.
        editor.onBackPressed();
        assertEquals(1, edit.count());

        tool(1); // Back closes an open item, then the widget
        // Opening the third item gives Back something to close before the widget itself.
        panel().buttons.getChildAt(2).performClick();
        editor.onBackPressed();
        assertEquals(1, ui.getCurrentId());
        editor.onBackPressed();
        assertEquals(0, ui.getCurrentId());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void undoClosesWidgetPopsEditsOrHints() throws Exception {
        open(true);
        // Undo with no widget open and no edits only shows the msg_undo hint.
        click(R.id.but_undo);
        assertEquals(context.getString(R.string.msg_undo), hint(R.id.hint_top));
        tool(1); // an open widget without edits only closes
        click(R.id.but_undo);
        assertEquals(0, ui.getCurrentId());
        tool(6); // Hdr pushes its edit on opening
        assertEquals(1, edit.count());
        click(R.id.but_undo);
        assertEquals(0, ui.getCurrentId());
        assertEquals(0, edit.count());
        tool(8); // QuickRot: a committed choice, undone with no widget open
        // QuickRot's third button followed by OK commits and closes the widget, so the following
        // undo pops a committed entry with no widget open.
        panel().buttons.getChildAt(2).performClick();
        panel().slider.findViewById(R.id.ok).performClick();
        assertEquals(0, ui.getCurrentId());
        assertEquals(1, edit.count());
        click(R.id.but_undo);
        assertEquals(0, edit.count());
    }

    @Test
    public void splitCyclesAndDragIsClamped() throws Exception {
        open(true);
        View split = editor.findViewById(R.id.top_port).findViewById(R.id.but_split);
        // Three clicks cycle the mode through 1, 2 and back to 0, and the button is selected
        // exactly while a split mode is on.
        int[] modes = {1, 2, 0};
        for (int mode : modes) {
            split.performClick();
            assertEquals(mode, (int) ReflectionHelpers.getField(editor, "splitMode"));
            assertEquals(mode != 0, split.isSelected());
        }
        split.performClick(); // vertical divider follows x
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        // Dragging far past either edge keeps splitPosition between 0.1 and 0.9.
        touch(MotionEvent.ACTION_MOVE, 100000, 10);
        assertEquals(0.9f, (float) ReflectionHelpers.getField(editor, "splitPosition"), 1e-5);
        touch(MotionEvent.ACTION_MOVE, -50, 10);
        assertEquals(0.1f, (float) ReflectionHelpers.getField(editor, "splitPosition"), 1e-5);
        touch(MotionEvent.ACTION_UP, -50, 10);
    }

    @Test
    public void pinchAndPanAreClampedAndZoomSnapsBack() throws Exception {
        open(true);
        // A factor of 10 is clamped to the top scale of 4.
        pinch(10);
        touch(MotionEvent.ACTION_UP, 50, 50);
        assertEquals(4f, transform("scale"), 1e-5);
        View preview = ((ViewGroup) editor.findViewById(R.id.preview_container)).getChildAt(0);
        float w = preview.getWidth(), h = preview.getHeight();
        // fitted is the on-screen width of the 40x30 image at scale 1: the full width w, or h *
        // 40/30 when the height limits it.
        float fitted = Math.min(w, h * 40 / 30f);
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_MOVE, 50 + 100000, 50 - 100000);
        touch(MotionEvent.ACTION_UP, 50 + 100000, 50 - 100000);
        // Pan is limited to half the overhang. For a 480x800 preview, fitted is 480, so the width
        // at scale 4 is 1920 and panX stops at 720. The height is 360 * 4 = 1440, so panY stops at
        // -320.
        assertEquals((fitted * 4 - w) / 2, transform("panX"), 1e-2);
        assertEquals(-(fitted * 30 / 40f * 4 - h) / 2, transform("panY"), 1e-2);
        pinch(0.1f);
        // While the fingers are down, zooming out stops at 0.9 on gestureTransform. Lifting them
        // snaps viewTransform back to 1.
        assertEquals(0.9f, (float) ReflectionHelpers.getField(ReflectionHelpers.getField(editor, "gestureTransform"), "scale"), 1e-5);
        touch(MotionEvent.ACTION_UP, 50, 50);
        assertEquals(1f, transform("scale"), 1e-5);
    }

    @Test
    public void leavingAsksOnlyWithEdits() throws Exception {
        open(true);
        tool(6); // Hdr: one edit
        editor.onBackPressed(); // closes the widget first
        editor.onBackPressed();
        AlertDialog quit = dialog("dlgYesNo");
        // With one edit in place, Back asks through dlgYesNo with the msg_quit text. No keeps the
        // screen open, the back button asks again, and Yes finishes.
        assertTrue(shadowOf(quit).getMessage().toString().contains(context.getString(R.string.msg_quit)));
        quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(editor.isFinishing());
        click(R.id.but_back);
        dialog("dlgYesNo").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());

        // open builds a fresh editor; with no edits, its back button finishes without a dialog.
        open(true); // without edits the back button closes at once
        click(R.id.but_back);
        assertTrue(editor.isFinishing());
    }
}
