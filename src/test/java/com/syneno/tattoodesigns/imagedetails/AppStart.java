/*
 * Starts the app on the sample images through the harness and waits for the first one to show. It
 * then draws the whole decor view into a bitmap of the window's size and writes that bitmap as a
 * PNG file.
 */
package com.syneno.tattoodesigns.imagedetails;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host here: DashboardActivity under Robolectric, against the image API
 * stand-in over the sample images. Once the first image shows, the window is drawn to
 * target/app-start.png. Not one of the tests: run it with mvn test -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private final AppHarness app = new AppHarness();

    @After
    public void tearDown() {
        app.tearDown();
    }

    @Test
    public void start() throws Exception {
        app.startOnSamples();

        View window = app.activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so this relies on the window having been
        // laid out by the time the first image shows.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // A relative path: the file lands in target under the working directory, and that folder
        // must already exist.
        try (OutputStream out = new FileOutputStream("target/app-start.png")) {
            // The quality of 100 has no effect for PNG.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The window is drawn in target/app-start.png");
    }
}
