/*
 * Opens on the first sample with storage access granted, then taps share or set as wallpaper and
 * inspects the activity each one starts. A shadow replaces MediaScannerConnection.scanFile so that
 * any callback passed to it gets the scanned file's Uri at once. The share test checks the chooser
 * twice, the second time with the image already saved. The wallpaper test checks the set-as
 * chooser started for a result.
 */
package com.syneno.tattoodesigns.imagedetails;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.syneno.tattoodesigns.utils.Constants;
import com.syneno.tattoodesigns.utils.StorageUtils;
import com.top.jesus.christ.photo.editor.godphotomaker.R;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Share the image, and set it as wallpaper; each saves the image first when needed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShareAndWallpaperTest.CallingBackMediaScanner.class)
public class ShareAndWallpaperTest {

    /** Stands in for the device's media scanner, which calls back with the scanned file's Uri. */
    @Implements(MediaScannerConnection.class)
    public static class CallingBackMediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            // Calls back synchronously, once per path, with a file Uri; no real scanning happens.
            for (String path : paths) {
                // StorageUtils.scanFile passes a null callback, so its calls do nothing here.
                if (callback != null) {
                    callback.onScanCompleted(path, Uri.fromFile(new File(path)));
                }
            }
        }
    }

    private final AppHarness app = new AppHarness();

    @Before
    public void open() throws Exception {
        app.startOnSamples();
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        app.tearDown();
    }

    /** The one file saved in the app's folder. */
    private Uri savedImage() {
        File[] saved = new File(StorageUtils.getStorageDirectory(app.activity, false)).listFiles();
        // Exactly one file: sharing twice must reuse the saved copy rather than write another.
        assertEquals(1, saved.length);
        return Uri.fromFile(saved[0]);
    }

    @Test
    public void sharesTheSavedImage() throws Exception {
        ShadowActivity activity = shadowOf(app.activity);
        app.tap(R.id.frmShare);
        // Waits with peek, so the intent stays queued for the loop below to take.
        app.waitFor("the share sheet", () -> activity.peekNextStartedActivity() != null);
        // The progress dialog shows the preparing text while the image is saved.
        assertEquals(app.activity.getString(R.string.preparing_to_share),
                shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());

        // Two passes: the first reads the chooser from the first tap, and the second reads the one
        // from the tap at the end of the first pass. That tap must start its chooser without
        // delay, since no wait comes before the read.
        for (int tap = 0; tap < 2; tap++) {
            // The chooser wraps the share intent in EXTRA_INTENT, and getNextStartedActivity
            // removes it, so each pass reads a fresh one.
            Intent share = activity.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("image/*", share.getType());
            // The stream Uri must be the single file in the app's folder.
            assertEquals(savedImage(), share.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
            assertEquals(app.activity.getString(R.string.default_share_text), share.getStringExtra(Intent.EXTRA_TEXT));
            // Once saved, the image is shared at once.
            app.tap(R.id.frmShare);
        }
    }

    @Test
    public void opensTheSetAsChooserWithTheSavedImage() throws Exception {
        ShadowActivity activity = shadowOf(app.activity);
        app.tap(R.id.frmSetAsWallpaper);
        app.waitFor("the chooser", () -> activity.peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult chooser = activity.getNextStartedActivityForResult();
        // The request code tells the wallpaper result apart from the permission one.
        assertEquals(Constants.WALLPAPER_REQUEST_CODE, chooser.requestCode);
        // The title is compared as literal text, not as a resource.
        assertEquals("Set as:", chooser.intent.getStringExtra(Intent.EXTRA_TITLE));
        Intent attach = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(savedImage(), attach.getData());
        assertEquals("image/*", attach.getType());
    }
}
