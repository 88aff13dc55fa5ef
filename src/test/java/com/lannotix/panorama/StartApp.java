/*
 * Builds the launcher and adds every camera listed in the cameras property by setting its SSID and
 * saving it through the connect screen. It then pauses and resumes so the list reloads, and idles
 * the looper before reading the screen. The decor view is walked for visible text and drawn into
 * an ARGB bitmap that is written as a PNG.
 */
package com.lannotix.panorama;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannotix.panorama.ui.activity.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: runs the launcher activity under Robolectric, the app's host here, prints the texts
 * its screen shows and writes its picture to target/launch.png. Cameras named in -Dcameras=A,B are
 * first added through the connect screen, each on its own Wi-Fi. Run by name:
 * mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        // With the property unset, the default "" splits into one empty name, and the isEmpty
        // check skips it. Empty entries, as in "A,,B", are skipped the same way.
        for (String camera : System.getProperty("cameras", "").split(",")) {
            if (!camera.isEmpty()) {
                LaunchActivityTest.setWifi(camera);
                LaunchActivityTest.addCamera(controller.get());
            }
        }
        // The added cameras appear only after this pause and resume, and idling then runs the
        // queued work.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        View decor = controller.get().getWindow().getDecorView();
        print(decor);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes this draw produce real pixels in the bitmap.
        decor.draw(new Canvas(bitmap));
        File out = new File("target/launch.png");
        try (OutputStream os = new FileOutputStream(out)) {
            // compress returns false when writing fails, which fails the run.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
        System.out.println("screen written to " + out.getAbsolutePath());
    }

    private static void print(View view) {
        // Views that are hidden or gone are skipped together with everything under them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with text is printed. Other view groups are walked depth-first in child
        // order, so the texts come out in layout order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
