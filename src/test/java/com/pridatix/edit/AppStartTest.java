/*
 * Runs the app under Robolectric with native graphics, starting from its launch intent and
 * building each started activity in turn. After each setup, it advances the main looper in 500 ms
 * steps until that screen starts another activity or is MainActivity, then prints and saves that
 * screen. The walk ends when no activity was started or after 10 screens, and the last screen
 * built must be MainActivity.
 */
package com.pridatix.edit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start: launches the manifest's launcher activity and follows the activities it starts until the
 * home screen, printing each screen's class and saving a picture of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherReachesHomeScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = null;
        // At most 10 screens are followed, so two screens that keep starting each other still end
        // the test.
        for (int step = 0; intent != null && step < 10; step++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            intent = null;
            // Up to 600 ticks of 500 ms give each screen 300 seconds of simulated time to move on.
            // MainActivity is not waited on at all.
            for (int tick = 0; tick < 600 && intent == null && !(activity instanceof MainActivity); tick++) {
                // idleFor advances the simulated clock, so delayed posts run without real waiting.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                intent = shadowOf(activity).getNextStartedActivity();
            }
            System.out.println("screen: " + type.getName());
            save(activity.getWindow().getDecorView(), type.getSimpleName());
        }
        // If the walk stops before MainActivity, the class of the last activity built fails this
        // check.
        assertEquals(MainActivity.class, activity.getClass());
    }

    private static void save(View view, String name) throws Exception {
        // A view not yet laid out reports a zero size, which createBitmap rejects, so each side is
        // at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The mkdirs result is ignored: an existing directory is fine, and any other failure shows
        // up when the file is opened.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
