/*
 * Starts the app as a launcher would. It looks up the package's launch intent, builds whichever
 * activity that intent names, and lets the main looper run for a second. It then draws the
 * window's decor view into a bitmap and writes it out as a PNG. The camera and the account are
 * added before launch so the first screen already sees them.
 */
package com.nornezo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.nornezo.TestHost;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: the host's part only. Robolectric creates App from the manifest; this gives
 * the device a back camera and a Google account, launches the launcher activity and writes a PNG
 * of the main screen to target/screens/main.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestHost.addBackCamera("640x480", "1280x720");
        TestHost.addGoogleAccount("driver@example.com");

        // The activity comes from the manifest's launcher entry, not from a class named here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View screen = main.getWindow().getDecorView();
        // createBitmap needs a non-zero size, which the decor view has only after setup has laid
        // it out.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File dir = new File("target/screens");
        // mkdirs returns false when the folder already exists; the open below still works in that
        // case.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "main.png"))) {
            // PNG is lossless, so the quality argument 100 is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
