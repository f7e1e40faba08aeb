/*
 * Drives one app run per test. serve starts the image API server over a folder, and start builds
 * DashboardActivity through create, start and resume. The wait helpers pump the main looper while
 * background requests finish. An image is recognised by the colour at its left edge, compared by
 * list index with SAMPLE_COLOURS. tearDown stops the server and destroys the image loader
 * singleton, so each test begins with a fresh loader.
 */
package com.syneno.tattoodesigns.imagedetails;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syneno.tattoodesigns.DashboardActivity;
import com.top.jesus.christ.photo.editor.godphotomaker.R;

import java.io.File;
import java.util.function.BooleanSupplier;

import imageapi.ImageApiServer;

import org.robolectric.Robolectric;

/**
 * Runs the app from DashboardActivity against the image API stand-in over a folder of images.
 */
class AppHarness {

    /**
     * The path is relative to the directory the tests run in.
     */
    static final File SAMPLES = new File("stubs/images");

    /** The background colours of the sample images, in the stand-in's order. */
    static final int[] SAMPLE_COLOURS = {0xFFE53935, 0xFF43A047, 0xFF1E88E5, 0xFFFDD835,
            0xFF8E24AA, 0xFF00ACC1, 0xFFFB8C00, 0xFF6D4C41};

    /**
     * Null when nothing is being served; only one server holds the fixed port at a time.
     */
    private ImageApiServer server;
    DashboardActivity activity;

    void serve(File folder) throws Exception {
        stop();
        // Stopping first frees the fixed port before the new server binds it.
        server = new ImageApiServer(folder, ImageApiServer.PORT);
    }

    void start(Intent intent) {
        // setup runs create, start and resume, so the screen is live when this returns.
        activity = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
    }

    /** Runs the main looper until the condition holds; background work posts its results there. */
    void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Allows at most 500 rounds of 20 ms, about ten seconds plus idle time, before the test
        // fails.
        for (int i = 0; i < 500; i++) {
            // Idling runs whatever background callbacks have posted so far, and the condition is
            // checked after each pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Gives background work a moment, then runs what it posted to the main looper. */
    void settle() throws InterruptedException {
        // A fixed pause rather than a condition, used where the test expects that nothing will
        // happen.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The colour at the left edge of the image on screen, or 0 when none shows. */
    int shownColour() {
        Drawable drawable = ((ImageView) activity.findViewById(R.id.imgFullPhoto)).getDrawable();
        Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        // Reads x 2 at half height; for example, a bitmap 80 pixels high is read at (2, 40). A
        // missing or non-bitmap drawable gives 0, which matches no sample colour.
        return bitmap == null ? 0 : bitmap.getPixel(2, bitmap.getHeight() / 2);
    }

    /** Starts the app against the sample images and waits for the first one. */
    void startOnSamples() throws Exception {
        serve(SAMPLES);
        start(new Intent());
        waitForImage(0);
    }

    void tap(int id) {
        activity.findViewById(id).performClick();
    }

    void waitForImage(int index) throws InterruptedException {
        // The index must lie within SAMPLE_COLOURS, 0 to 7, or the lookup throws.
        waitFor("image " + index, () -> shownColour() == SAMPLE_COLOURS[index]);
    }

    void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    void tearDown() {
        stop();
        // Destroying the singleton lets the next test's application initialise it again.
        ImageLoader.getInstance().destroy();
    }
}
