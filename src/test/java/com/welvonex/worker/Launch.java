/*
 * Starts the app the way a device would and saves a picture of the last screen it reaches.
 * Device.gateway prepares the server and URLs, then BootActivity is built, and each intent the app
 * queues is opened in turn with 1.5 s of real time for it to settle. When nothing more is queued,
 * the top activity's decor view is drawn into a bitmap and written as PNG. Native graphics mode
 * makes the drawing produce real pixels.
 */
package com.welvonex.worker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.welvonex.worker.Activity.Base.BootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (not a test): `mvn -q test -Dtest=Launch` starts the gateway stand-in, launches
 * BootActivity as the device would, follows the screens the app starts, and writes the top screen
 * to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        // Runs first so Config's URLs point at the server before any screen is built.
        Device.gateway();
        Activity top = Robolectric.buildActivity(BootActivity.class).setup().get();
        long settle = System.currentTimeMillis() + 1500;
        // The condition ignores app state, so this only turns the looper for 1.5 s of wall time,
        // well inside waitFor's 10 s limit.
        Device.waitFor(() -> System.currentTimeMillis() > settle);
        Intent next;
        // Each nextStarted call pops one intent, so the loop ends only after a screen has started
        // nothing during its 1.5 s; top is then the last screen opened.
        while ((next = Device.nextStarted()) != null) {
            top = Device.open(next);
            long shown = System.currentTimeMillis() + 1500;
            Device.waitFor(() -> System.currentTimeMillis() > shown);
        }

        View screen = top.getWindow().getDecorView();
        // A view that was never laid out has zero size, and createBitmap throws on a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Relative path resolved against the JVM's working directory; the target folder must
        // already exist or the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + top.getClass().getSimpleName() + " written to target/screen.png");
    }
}
