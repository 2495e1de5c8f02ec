/*
 * Tests saving from EditActivity into a MediaStore replaced by the Media provider, and the
 * SavedActivity screen's share, delete and back actions. Native graphics mode is used so real JPEG
 * bytes are encoded and decoded. Media keeps rows in memory and each image in a cache file, and
 * its refuseInsert flag makes inserts fail so the save error dialog can be driven. The editor
 * finishes its work asynchronously, so tests poll with waitFor, which idles the main looper
 * between short sleeps, rather than idling once. Dialog buttons are pressed through press, which
 * first waits for the dialog fragment to appear under its tag.
 */
package com.pridatix.edit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvavio.hdred.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.edit.support.PrefsHolder;

/** Save from the editor, the save error, and the saved-image screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveTest {

    /** The test's MediaStore: rows in a map, each image a file in the cache dir. */
    public static class Media extends ContentProvider {
        /**
         * Ids are assigned at insert as rows.size() + 1, so the first insert of a test gets id 1
         * appended to the given URI.
         */
        public final Map<Long, ContentValues> rows = new HashMap<>();
        /**
         * When set, insert returns null, which the error tests use to leave a save without a URI.
         */
        public boolean refuseInsert;

        /**
         * Inserts an empty row and then writes the bytes to that row's backing file, giving a URI
         * that openFile can read. openSaved uses it to preload an image.
         */
        public Uri add(byte[] data) throws Exception {
            Uri uri = insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            Files.write(file(uri).toPath(), data);
            return uri;
        }

        /**
         * The backing file is named from the URI's id: id 1 gives media_1 in the cache dir. add,
         * openFile and the byte comparison in the save test all use this name.
         */
        public File file(Uri uri) {
            return new File(getContext().getCacheDir(), "media_" + ContentUris.parseId(uri));
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Returns no cursor, so any query the app makes against this provider gets null.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }

        @Override public Uri insert(Uri uri, ContentValues values) {
            if (refuseInsert) return null;
            long id = rows.size() + 1;
            // The values are copied, so later changes by the caller do not reach the stored row.
            rows.put(id, new ContentValues(values));
            return ContentUris.withAppendedId(uri, id);
        }

        @Override public int update(Uri uri, ContentValues values, String s, String[] a) {
            // Merges the new values into the existing row. This is how IS_PENDING 0, checked by
            // the save test, ends up in the row.
            rows.get(ContentUris.parseId(uri)).putAll(values);
            return 1;
        }

        @Override public int delete(Uri uri, String s, String[] a) {
            // Returns 1 or 0 depending on whether the row existed. The backing file is left on
            // disk.
            return rows.remove(ContentUris.parseId(uri)) != null ? 1 : 0;
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Only ids still in the map can be opened. A deleted or never-inserted id throws
            // FileNotFoundException, so reading a deleted image fails the same way a missing one
            // does.
            if (!rows.containsKey(ContentUris.parseId(uri))) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }
    }

    static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 32x24 bitmap compressed at quality 90. In native graphics mode this yields real
        // JPEG bytes that the screens can decode.
        Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about 5 seconds, and idles the main looper each
     * round so results posted by background work get delivered. It never fails on timeout; the
     * caller's next assertion does that. It idles once more after the condition holds.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the dialog shown under tag; the dialog delivers the press through the main looper. */
    static void press(FragmentActivity activity, String tag, int button) throws InterruptedException {
        // The dialog is added by a fragment transaction that may still be pending, so the code
        // waits for the tag before looking it up.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        ((AlertDialog) fragment.getDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private Media media;

    @Before
    public void setUp() {
        // Registers Media under MediaStore's authority, so the app's ContentResolver calls for
        // MediaStore URIs land here.
        media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // Process-wide singletons outlive a test's app: the engine keeps the files dir it was given, and
        // editors of earlier tests, never destroyed, stay registered for the engine's callbacks.
        Edit.instance = null;
        // The field is private and static, so it is cleared by reflection. The next getInstance
        // then builds a manager with no receivers from earlier tests.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    private EditActivity openEditor() throws Exception {
        // Written before the activity is built, so the editor's load, shown by the progress view,
        // has an image to open.
        Files.write(new File(context.getFilesDir(), "original.jpg").toPath(), jpeg());
        EditActivity editor = Robolectric.buildActivity(EditActivity.class).setup().get();
        // The load is over when the progress view is no longer visible. Without this wait the save
        // button could be pressed mid-load.
        waitFor(() -> editor.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
        return editor;
    }

    private SavedActivity openSaved() throws Exception {
        // SavedActivity gets both output.jpg in the files dir and a media URI holding its own
        // JPEG. The share and delete tests work on that URI.
        Files.write(new File(context.getFilesDir(), "output.jpg").toPath(), jpeg());
        Intent intent = new Intent(context, SavedActivity.class).putExtra("uri", media.add(jpeg()).toString());
        return Robolectric.buildActivity(SavedActivity.class, intent).setup().get();
    }

    @Test
    public void saveGoesToGalleryAndOpensSavedScreen() throws Exception {
        EditActivity editor = openEditor();
        // Read first so the check below is relative: the save must add exactly one to whatever
        // count was stored.
        int saves = PrefsHolder.getInstance(context).prefs.getInt("saves", 0);
        editor.findViewById(R.id.but_save).performClick();
        // peek leaves the intent in place for getNextStartedActivity on the next line to consume.
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(SavedActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(editor.isFinishing());
        assertEquals(saves + 1, PrefsHolder.getInstance(context).prefs.getInt("saves", 0));
        Uri uri = Uri.parse(intent.getStringExtra("uri"));
        // The row must end with IS_PENDING 0, the state in which MediaStore lists an item, and its
        // file must hold exactly the bytes of output.jpg.
        assertEquals(0, (int) media.rows.get(ContentUris.parseId(uri)).getAsInteger(MediaStore.Images.Media.IS_PENDING));
        byte[] output = Files.readAllBytes(new File(context.getFilesDir(), "output.jpg").toPath());
        assertArrayEquals(output, Files.readAllBytes(media.file(uri).toPath()));
        // The saved screen must decode the image behind the media URI, which it reads through
        // Media.openFile.
        SavedActivity saved = Robolectric.buildActivity(SavedActivity.class, intent).setup().get();
        ImageView image = saved.findViewById(R.id.image);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    @Test
    public void saveWithoutUriShowsErrorThenCloses() throws Exception {
        // With no URI the save shows the saveError dialog instead of starting SavedActivity. The
        // editor finishes only after the positive button is pressed.
        media.refuseInsert = true;
        EditActivity editor = openEditor();
        editor.findViewById(R.id.but_save).performClick();
        waitFor(() -> editor.getSupportFragmentManager().findFragmentByTag("saveError") != null);
        assertNull(shadowOf(editor).peekNextStartedActivity());
        assertFalse(editor.isFinishing());
        press(editor, "saveError", AlertDialog.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void saveWithoutSharedStorageShowsError() throws Exception {
        media.refuseInsert = true;
        // The insert is refused and shared storage also reports MEDIA_UNKNOWN; the same error
        // dialog is still expected.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        EditActivity editor = openEditor();
        editor.findViewById(R.id.but_save).performClick();
        waitFor(() -> editor.getSupportFragmentManager().findFragmentByTag("saveError") != null);
        assertNotNull(editor.getSupportFragmentManager().findFragmentByTag("saveError"));
    }

    @Test
    public void shareSendsUriThroughChooser() throws Exception {
        SavedActivity saved = openSaved();
        saved.findViewById(R.id.but_share).performClick();
        Intent chooser = shadowOf(saved).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the SEND intent, whose EXTRA_STREAM must be the URI the screen was
        // opened with.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(saved.imageUri, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteYesRemovesImageAndCloses() throws Exception {
        SavedActivity saved = openSaved();
        saved.findViewById(R.id.but_delete).performClick();
        // Yes goes through Media.delete and leaves no rows, and the screen closes.
        press(saved, "dlgYesNo", AlertDialog.BUTTON_POSITIVE);
        assertTrue(media.rows.isEmpty());
        assertTrue(saved.isFinishing());
    }

    @Test
    public void deleteNoKeepsImage() throws Exception {
        SavedActivity saved = openSaved();
        saved.findViewById(R.id.but_delete).performClick();
        // No leaves the single row added by openSaved, and the screen stays open.
        press(saved, "dlgYesNo", AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, media.rows.size());
        assertFalse(saved.isFinishing());
    }

    @Test
    public void backCloses() throws Exception {
        SavedActivity saved = openSaved();
        saved.findViewById(R.id.but_back).performClick();
        assertTrue(saved.isFinishing());
    }
}
