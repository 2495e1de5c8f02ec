/*
 * Drives ExtEditActivity through Robolectric with an ACTION_EDIT intent for an image served by the
 * test MediaStore provider from SaveTest. Each test goes through open(), which first checks that
 * the manifest routes the intent to ExtEditActivity. open() then waits until the activity either
 * has a permission request outstanding or shows its open-error dialog. The tests then answer the
 * request or press the dialog. Finally they use nextScreen to check whether EditActivity was
 * started and whether the activity is finishing.
 */
package com.pridatix.edit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/** An image opened from another app through ExtEditActivity's intent filter. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExtEditTest {

    /**
     * The one permission the activity asks for; the tests pass this array back to
     * onRequestPermissionsResult as the answered set.
     */
    private static final String[] PERMS = {Manifest.permission.READ_EXTERNAL_STORAGE};
    private final Context context = RuntimeEnvironment.getApplication();
    private SaveTest.Media media;

    @Before
    public void setUp() {
        // Registers the SaveTest provider under MediaStore's authority, so the content URIs from
        // media.add resolve to it; each test gets a fresh one.
        media = Robolectric.setupContentProvider(SaveTest.Media.class, MediaStore.AUTHORITY);
    }

    /** Starts the activity the manifest resolves for an edit intent of uri, and waits for its copy. */
    private ExtEditActivity open(Uri uri) throws Exception {
        Intent intent = new Intent(Intent.ACTION_EDIT).setDataAndType(uri, "image/jpeg");
        // Fails early if the intent filter stops matching ACTION_EDIT with image/jpeg, because the
        // activity is then built directly and would hide that.
        assertEquals(ExtEditActivity.class.getName(), context.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        ExtEditActivity ext = Robolectric.buildActivity(ExtEditActivity.class, intent).setup().get();
        // Either outcome ends the wait: permissionPending after the copy succeeded, or the
        // dlgErrOpen fragment when reading failed.
        SaveTest.waitFor(() -> ext.permissionPending || ext.getSupportFragmentManager().findFragmentByTag("dlgErrOpen") != null);
        return ext;
    }

    /** The class of the next app screen the activity started, past the system's permission request. */
    private static String nextScreen(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Intents without a component, such as the system's permission request, are skipped so
        // only explicit app screens count; null means none was started.
        while (intent != null && intent.getComponent() == null)
            intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void copiesImageAndOpensEditorOncePermitted() throws Exception {
        byte[] jpeg = SaveTest.jpeg();
        ExtEditActivity ext = open(media.add(jpeg));
        // The copy lands in the files dir as original.jpg, byte for byte, before any permission is
        // granted.
        assertArrayEquals(jpeg, Files.readAllBytes(new File(context.getFilesDir(), "original.jpg").toPath()));
        assertEquals(PERMS[0], shadowOf(ext).getLastRequestedPermission().requestedPermissions[0]);
        // Nothing opens while the permission answer is outstanding.
        assertNull(nextScreen(ext));
        // The grant is recorded in the shadow application before the callback, so any permission
        // check made inside the callback sees it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        ext.onRequestPermissionsResult(1, PERMS, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(EditActivity.class.getName(), nextScreen(ext));
        assertTrue(ext.isFinishing());
    }

    @Test
    public void deniedPermissionClosesWithoutEditor() throws Exception {
        ExtEditActivity ext = open(media.add(SaveTest.jpeg()));
        // A denial neither opens the editor nor leaves the activity open.
        ext.onRequestPermissionsResult(1, PERMS, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(nextScreen(ext));
        assertTrue(ext.isFinishing());
    }

    @Test
    public void unreadableUriShowsErrorThenCloses() throws Exception {
        // Row 99 is never added to the provider, so reading fails and the error dialog appears
        // instead of a permission request.
        ExtEditActivity ext = open(Uri.parse("content://media/external/images/media/99"));
        // The activity stays open while the dialog shows; only pressing its positive button
        // finishes it.
        assertFalse(ext.isFinishing());
        SaveTest.press(ext, "dlgErrOpen", AlertDialog.BUTTON_POSITIVE);
        assertNull(nextScreen(ext));
        assertTrue(ext.isFinishing());
    }
}
