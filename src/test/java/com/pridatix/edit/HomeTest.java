/*
 * Robolectric tests of the home screen: storage permission handling, the image grid, picking,
 * camera capture, albums, the rating prompt and interstitial ads. The nested Media provider keeps
 * an in-memory SQLite table and serves as MediaStore. setUp registers it under the "media"
 * authority and clears shared singletons and the pending-ad flag. main() sets the permission
 * before building MainActivity. settle() follows almost every action so that worker threads and
 * posted main-looper work finish before the assertions. Small helpers tap list rows, read texts,
 * and drain started intents so each check sees only what the latest action started.
 */
package com.pridatix.edit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.edit.support.LongHolder;
import app.edit.support.PrefsHolder;
import com.pelvavio.hdred.R;
import config.AppFlags;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Home screen: MainActivity and AlbumsActivity over a MediaStore that the test fills. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Taken from MainActivity so that granting, denying and the asserted requests all use the same
     * permission string.
     */
    static final String PERM = MainActivity.storagePermission;
    final Application app = RuntimeEnvironment.getApplication();
    final Media media = new Media();
    /**
     * Kept so tearDown can pause whatever activity main() last built.
     */
    ActivityController<MainActivity> home;

    /** The test's MediaStore: one in-memory table of images, each row's file under the cache dir. */
    public class Media extends ContentProvider {
        /**
         * A null path makes SQLite keep the table in memory, so each test instance starts with no
         * rows.
         */
        final SQLiteDatabase db = SQLiteDatabase.create(null);
        /**
         * When set, query returns null, which is how the grid test reaches its error message.
         */
        boolean fail;

        Media() {
            db.execSQL("CREATE TABLE images(_id INTEGER PRIMARY KEY, _data TEXT, bucket_id TEXT, bucket_display_name TEXT,"
                    + " date_modified INTEGER, _display_name TEXT, relative_path TEXT, is_pending INTEGER)");
        }

        /**
         * Writes a cache file whose contents are its own name, so copies can later be compared
         * with name.getBytes(). Returns the id parsed from the inserted URI. date_modified decides
         * the grid order, and _display_name is left unset.
         */
        long add(String name, String bucketId, String bucket, long date) throws Exception {
            File f = new File(app.getCacheDir(), name);
            Files.write(f.toPath(), name.getBytes());
            ContentValues v = new ContentValues();
            v.put("_data", f.getPath()); v.put("bucket_id", bucketId); v.put("bucket_display_name", bucket); v.put("date_modified", date);
            return ContentUris.parseId(insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v));
        }

        /**
         * Returns one column of one row as a string, or null when the id has no row; the column is
         * pasted into the SQL, so only fixed names from the tests go there.
         */
        String get(long id, String column) {
            try (Cursor c = db.rawQuery("SELECT " + column + " FROM images WHERE _id = ?", new String[] {Long.toString(id)})) {
                return c.moveToFirst() ? c.getString(0) : null;
            }
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
            // Projection, selection, arguments and sort order go straight to SQLite, so the app's
            // own MediaStore queries run unchanged over this table.
            return fail ? null : db.query("images", p, sel, args, null, null, order);
        }
        @Override public Uri insert(Uri uri, ContentValues v) {
            // A row inserted by the app without _data, such as the camera save, gets a cache path
            // named after _display_name, so a later openFile on that row can write there.
            if (!v.containsKey("_data")) v.put("_data", new File(app.getCacheDir(), v.getAsString("_display_name")).getPath());
            return ContentUris.withAppendedId(uri, db.insert("images", null, v));
        }
        @Override public int update(Uri uri, ContentValues v, String sel, String[] args) {
            // The selection is ignored and the row is always chosen by the URI's last segment; for
            // example, .../media/5 updates _id 5, and a bare collection URI matches nothing.
            return db.update("images", v, "_id = ?", new String[] {uri.getLastPathSegment()});
        }
        @Override public int delete(Uri uri, String sel, String[] args) {
            // Same per-item rule as update: only the id in the URI's last segment decides which
            // row goes.
            return db.delete("images", "_id = ?", new String[] {uri.getLastPathSegment()});
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // An unknown id such as 999 throws FileNotFoundException here. A row whose file was
            // deleted fails later, inside ParcelFileDescriptor.open.
            String path = get(ContentUris.parseId(uri), "_data");
            if (path == null) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Before
    public void setUp() {
        ProviderInfo info = new ProviderInfo();
        // attachInfo gives the provider its context and authority before it is registered under
        // "media", the authority MediaStore URIs use.
        info.authority = "media";
        media.attachInfo(app, info);
        ShadowContentResolver.registerProviderInternal("media", media);
        // Static singletons outlive a single test in the same JVM, so they are cleared to be
        // rebuilt for this test's application and preferences.
        AlbumStore.instance = null;
        PrefsHolder.instance = null;
        // Cleared so an ad left pending by an earlier test cannot show on this test's first
        // resume.
        AppFlags.pendingInterstitial = false;
    }

    /** Pausing stops the 15 s grid refresh, so no reload outlives the test. */
    @After
    public void tearDown() { if (home != null) home.pause(); }

    ActivityController<MainActivity> main(boolean granted) throws Exception {
        // The permission state is set before setup(), so the activity sees it from its first
        // lifecycle call.
        if (granted) shadowOf(app).grantPermissions(PERM); else shadowOf(app).denyPermissions(PERM);
        home = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return home;
    }

    /** Lets worker threads finish and runs what they posted to the main looper, frames included. */
    static void settle() throws InterruptedException {
        // 40 rounds of 20 ms looper time plus 5 ms real sleep advance the main looper 800 ms and
        // give background threads about 200 ms of wall time to post their results.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    static void tap(RecyclerView list, int row) throws InterruptedException {
        View v = list.getChildAt(row);
        // The centre of the child in the list's own coordinates, since getLeft and getTop are
        // relative to the parent.
        float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down, then an up 50 ms later at the same point, reads as a click rather than a drag or
        // a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    static String text(View parent, int id) { return ((TextView) parent.findViewById(id)).getText().toString(); }

    static List<Long> ids(MainActivity a) {
        List<Long> ids = new ArrayList<>();
        for (LongHolder h : a.mediaAdapter.items) ids.add(h.value);
        return ids;
    }

    /** The last activity started since the last call, or null (the shadow hands out the newest first). */
    static Intent started(Activity a) {
        Intent last = shadowOf(a).getNextStartedActivity();
        // Drains the rest of the queue so the next call sees only intents started by later
        // actions.
        while (shadowOf(a).getNextStartedActivity() != null) { }
        return last;
    }

    static boolean editorStarted(Activity a) {
        Intent i = started(a);
        // A null intent, an intent without a component, or one for another screen all count as no
        // editor.
        return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(EditActivity.class.getName());
    }

    /**
     * Every open path copies its image to this file before starting the editor.
     */
    byte[] original() throws Exception { return Files.readAllBytes(new File(app.getFilesDir(), "original.jpg").toPath()); }

    @Test
    public void permissionAskedOnceDeniedMessageThenSettingsDialog() throws Exception {
        // Android 13+ grants READ_EXTERNAL_STORAGE only to apps that target 32 or lower (the built package's manifest).
        assertTrue(app.getPackageManager().getPackageArchiveInfo("target/app.ap_", 0).applicationInfo.targetSdkVersion <= 32);
        // With the permission denied, launching asks for it once.
        ActivityController<MainActivity> c = main(false);
        MainActivity a = c.get();
        ShadowActivity.PermissionsRequest first = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[] {PERM}, first.requestedPermissions);
        // After a denial, the grid area shows the permission message.
        a.onRequestPermissionsResult(1, first.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(a.getString(R.string.msg_grid_perm), text(a.getWindow().getDecorView(), R.id.message));
        // A plain pause and resume must not ask again, so the last request is still the same
        // object.
        c.pause().resume();
        assertSame(first, shadowOf(a).getLastRequestedPermission());
        // Tapping Albums asks once more, giving a new request object.
        a.albumsButton.performClick();
        assertNotSame(first, shadowOf(a).getLastRequestedPermission());
        // From then on, Albums shows the settings dialog. Both buttons dismiss it, but only the
        // positive one opens this app's details page in system Settings.
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            a.albumsButton.performClick();
            settle();
            DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dlgPermStorage");
            // Drains earlier intents so the check below sees only what the dialog button started.
            started(a);
            ((AlertDialog) d.getDialog()).getButton(button).performClick();
            settle();
            assertNull(a.getSupportFragmentManager().findFragmentByTag("dlgPermStorage"));
            Intent settings = started(a);
            if (button == DialogInterface.BUTTON_NEGATIVE) assertNull(settings);
            else assertEquals("package:" + a.getPackageName(), settings.getDataString());
            if (settings != null) assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        }
    }

    @Test
    public void gridShowsJpgAndPngNewestFirstOrItsMessages() throws Exception {
        // The rows are a.jpg dated 100, b.png dated 300, and c.gif dated 200. Only jpg and png are
        // listed, newest first, giving [png, jpg]; the gif is left out despite its middle date.
        long jpg = media.add("a.jpg", "b1", "Beach", 100), png = media.add("b.png", "b2", "Cats", 300);
        media.add("c.gif", "b1", "Beach", 200);
        MainActivity a = main(true).get();
        assertEquals(Arrays.asList(png, jpg), ids(a));
        assertEquals(View.GONE, a.findViewById(R.id.message).getVisibility());
        // With every row deleted, a reload shows the empty message; then fail makes query return
        // null, giving the error message.
        media.db.delete("images", null, null);
        a.loadImages();
        settle();
        assertEquals(a.getString(R.string.msg_grid_empty), text(a.getWindow().getDecorView(), R.id.message));
        media.fail = true;
        a.loadImages();
        settle();
        assertEquals(a.getString(R.string.msg_grid_error), text(a.getWindow().getDecorView(), R.id.message));
    }

    @Test
    public void gridKeepsScrollOverRotationAndReloadsEvery15Seconds() throws Exception {
        // 90 rows dated 0 to 89 make the grid long enough to scroll to position 60.
        for (int i = 0; i < 90; i++) media.add("p" + i + ".jpg", "b1", "Beach", i);
        ActivityController<MainActivity> c = main(true);
        c.get().gridView.scrollToPosition(60);
        settle();
        int first = c.get().gridLayoutManager.findFirstCompletelyVisibleItemPosition();
        assertTrue(first > 0);
        // recreate runs the configuration-change path, as a rotation does; the first fully visible
        // position must come back unchanged.
        c.recreate();
        settle();
        assertEquals(first, c.get().gridLayoutManager.findFirstCompletelyVisibleItemPosition());
        // Date 1000 is newer than every row, so after a refresh the row must be first. Each settle
        // advances the looper 800 ms, so up to 40 rounds cover well over the 15 s refresh.
        long newer = media.add("new.jpg", "b1", "Beach", 1000);
        for (int i = 0; i < 40 && !ids(c.get()).contains(newer); i++) { Thread.sleep(500); settle(); }
        assertEquals(newer, (long) ids(c.get()).get(0));
    }

    @Test
    public void gridTapCopiesPhotoAndOpensEditor() throws Exception {
        long id = media.add("a.jpg", "b1", "Beach", 100);
        MainActivity a = main(true).get();
        File photo = new File(media.get(id, "_data"));
        // With the file gone, the first tap cannot copy. No editor starts and loading is cleared
        // again, so the next tap is not blocked.
        assertTrue(photo.delete());
        tap(a.gridView, 0);
        assertFalse(editorStarted(a));
        assertFalse(a.loading);
        // The file is restored with its old contents, so the second tap copies it to original.jpg
        // and opens the editor.
        Files.write(photo.toPath(), "a.jpg".getBytes());
        tap(a.gridView, 0);
        assertArrayEquals("a.jpg".getBytes(), original());
        assertTrue(editorStarted(a));
    }

    /**
     * Clicks Photos, checks that a GET_CONTENT picker was launched, and returns the given result.
     * A null uri sends null data, as a cancelled pick does.
     */
    void pick(MainActivity a, int result, Uri uri) throws Exception {
        a.photosButton.performClick();
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, r.intent.getAction());
        shadowOf(a).receiveResult(r.intent, result, uri == null ? null : new Intent().setData(uri));
        settle();
    }

    @Test
    public void photosPickOpensEditorOrReportsUnreadable() throws Exception {
        long id = media.add("p.jpg", "b1", "Beach", 100);
        MainActivity a = main(true).get();
        // Id 999 has no row, so openFile throws and the app reports it with the read-error toast.
        pick(a, Activity.RESULT_OK, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 999));
        assertEquals(a.getString(R.string.msg_err_file_read), ShadowToast.getTextOfLatestToast());
        // A cancelled pick starts nothing.
        pick(a, Activity.RESULT_CANCELED, null);
        assertFalse(editorStarted(a));
        pick(a, Activity.RESULT_OK, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
        assertArrayEquals("p.jpg".getBytes(), original());
        assertTrue(editorStarted(a));
    }

    @Test
    public void cameraCaptureBecomesOriginalGallerySavedAndEdited() throws Exception {
        MainActivity a = main(true).get();
        a.cameraButton.performClick();
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, r.intent.getAction());
        Uri out = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture target is the app's own FileProvider URI, so the camera writes into app
        // storage.
        assertEquals("com.pelvavio.hdred.fileprovider", out.getAuthority());
        // Writing through the resolver plays the camera's part; the bytes land in Camera.jpg in
        // the files dir.
        try (java.io.OutputStream os = app.getContentResolver().openOutputStream(out)) { os.write("shot".getBytes()); }
        assertTrue(new File(app.getFilesDir(), "Camera.jpg").exists());
        // After the OK result, the capture becomes original.jpg, Camera.jpg is removed, and a
        // gallery row is inserted. The row is id 1 because the table started empty.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
        settle();
        assertArrayEquals("shot".getBytes(), original());
        assertFalse(new File(app.getFilesDir(), "Camera.jpg").exists());
        // The saved name is eight digits, an underscore, six digits and .jpg, and is_pending ends
        // as 0.
        assertTrue(media.get(1, "_display_name").matches("\\d{8}_\\d{6}\\.jpg"));
        assertEquals("0", media.get(1, "is_pending"));
        // The bytes sit at the row's _data path, which insert() chose from _display_name because
        // the app gave no _data.
        assertArrayEquals("shot".getBytes(), Files.readAllBytes(new File(media.get(1, "_data")).toPath()));
        assertTrue(editorStarted(a));
    }

    @Test
    public void albumsListCountsAndSelectionFiltersHome() throws Exception {
        // Beach holds a.jpg (100), d.jpg (50) and a gif (200) that is not counted. Cats holds
        // b.png (300). So the list is an all row counting 3, then Beach 2 and Cats 1.
        long a1 = media.add("a.jpg", "b1", "Beach", 100), a2 = media.add("d.jpg", "b1", "Beach", 50);
        media.add("b.png", "b2", "Cats", 300);
        media.add("c.gif", "b1", "Beach", 200);
        ActivityController<MainActivity> mc = main(true);
        MainActivity m = mc.get();
        m.albumsButton.performClick();
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals(AlbumsActivity.class.getName(), i.getComponent().getClassName());
        // Home is paused and stopped, as when the albums screen covers it.
        mc.pause().stop();
        AlbumsActivity al = Robolectric.buildActivity(AlbumsActivity.class, i).setup().get();
        settle();
        RecyclerView list = al.recyclerView;
        assertEquals(3, list.getChildCount());
        assertEquals("3", text(list.getChildAt(0), R.id.count));
        assertEquals("Beach 2", text(list.getChildAt(1), R.id.name) + " " + text(list.getChildAt(1), R.id.count));
        assertEquals("Cats 1", text(list.getChildAt(2), R.id.name) + " " + text(list.getChildAt(2), R.id.count));
        // No row shows its cover view before a choice; tapping Beach marks its row and finishes
        // the albums screen.
        for (int row = 0; row < 3; row++) assertNotEquals(View.VISIBLE, list.getChildAt(row).findViewById(R.id.cover).getVisibility());
        tap(list, 1);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.cover).getVisibility());
        assertTrue(al.isFinishing());
        // Back home, the title reads Beach and the grid holds only Beach's jpgs, newest first: a1
        // (100) then a2 (50).
        mc.restart().start().resume();
        settle();
        assertEquals("Beach", m.albumNameView.getText().toString());
        assertEquals(Arrays.asList(a1, a2), ids(m));
    }

    @Test
    public void reviewRequestedAfterFiveSavesAndLaunchedOnNextResume() throws Exception {
        ActivityController<MainActivity> c = main(true);
        MainActivity a = c.get();
        assertNull(a.reviewInfo);
        // With the saves count at 5, the next resume fetches the prompt info and records 5 as
        // ratingLastAsked; the following resume clears reviewInfo again.
        a.prefsHolder.prefs.edit().putInt("saves", 5).commit();
        c.pause().resume();
        settle();
        assertNotNull(a.reviewInfo);
        assertEquals(5, a.prefsHolder.prefs.getInt("ratingLastAsked", 0));
        c.pause().resume();
        settle();
        assertNull(a.reviewInfo);
    }

    @Test
    public void interstitialAfterEveryEditThreeMinutesApartAndReloadedAfterAnHour() throws Exception {
        // Built before main() so that the activity's interstitialLoader already has an ad by the
        // time the asserts run.
        InterstitialLoader.companion.getInstance(app); // created at launch, once consent is settled
        ActivityController<MainActivity> c = main(true);
        InterstitialLoader l = c.get().interstitialLoader;
        assertNotNull(l.interstitialAd);
        long now = System.currentTimeMillis();
        // The last ad was 60 s ago, under 3 minutes, so resume consumes the pending flag without
        // showing one and leaves the timestamp alone.
        l.adTimeoutMillis = now - 60_000L;
        AppFlags.setPendingInterstitial(true);
        c.pause().resume();
        assertFalse(AppFlags.pendingInterstitial);
        assertEquals(now - 60_000L, l.adTimeoutMillis);
        // Loaded 3,700,000 ms ago, just over an hour's 3,600,000 ms, so the resume reloads the ad
        // and loadedTimeMillis moves to now or later.
        l.loadedTimeMillis = now - 3_700_000L;
        AppFlags.setPendingInterstitial(true);
        c.pause().resume();
        settle();
        assertTrue(l.loadedTimeMillis >= now);
        // Two edits in a row, each back more than 3 minutes after the last ad: each shows one, and the
        // dismissed ad's successor is loaded for the next.
        for (int edit = 0; edit < 2; edit++) {
            // 200,000 ms is past the 180,000 ms gap, so the resume shows the ad and
            // adTimeoutMillis becomes now or later.
            l.adTimeoutMillis = now - 200_000L;
            AppFlags.setPendingInterstitial(true);
            c.pause().resume();
            settle();
            assertTrue(l.adTimeoutMillis >= now);
            assertNotNull(l.interstitialAd);
        }
    }
}
