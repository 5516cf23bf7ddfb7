/*
 * Starts the app's first screen in a Robolectric sandbox and saves a picture of it. The backend
 * replacement starts first so the activity's API calls have somewhere to go. After setup, the main
 * looper runs 300ms of posted work before the decor view is drawn into a bitmap and compressed to
 * a file.
 */
package com.priratec.hundredmetres;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.priratec.hundredmetres.api.ApiTestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command: starts the backend replacement, then the launcher activity the way Android does (or the activity
 * named by -Dstart.activity) and writes a PNG of its window to -Dstart.png (target/start.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void startsAndDrawsTheWindow() throws Exception {
        ApiTestServer.get();
        String name = System.getProperty("start.activity");
        // An empty property counts as unset, so passing -Dstart.activity= with no value still
        // picks the launcher.
        Intent intent = name == null || name.isEmpty()
                ? RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
                : new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        assertNotNull("no launcher activity in the manifest", intent);
        // Resolves the intent's component to a class so Robolectric can build it; a name that is
        // not an Activity fails here with a ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // 300ms of app time lets posted work, such as first layouts and short delays, run before
        // drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        View window = activity.getWindow().getDecorView();
        // The decor view's size follows the qualifiers, so 360dp by 640dp at xhdpi's density of 2
        // gives about 720 by 1280 pixels; NATIVE graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // A relative path resolves against the working directory, and its folder must already
        // exist or FileOutputStream throws.
        File png = new File(System.getProperty("start.png", "target/start.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect; the assertion fails if
            // compress reports failure.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}
