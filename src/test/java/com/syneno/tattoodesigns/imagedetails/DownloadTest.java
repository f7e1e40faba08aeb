/*
 * Each test opens on the first sample through the harness. The first grants storage access and
 * downloads the image on screen. It checks the progress dialog, the one saved file with its id,
 * name and width, the notification, and that the button label follows whether the image on screen
 * is saved. A second tap then deletes the file. The second test checks that, without the
 * permission, each save action only asks for it. It also checks that, without a network, a
 * download shows the connection dialog and writes nothing.
 */
package com.syneno.tattoodesigns.imagedetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.syneno.tattoodesigns.utils.Constants;
import com.syneno.tattoodesigns.utils.StorageUtils;
import com.top.jesus.christ.photo.editor.godphotomaker.R;

import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Download and delete, behind the storage-permission gate.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private final AppHarness app = new AppHarness();

    @Before
    public void open() throws Exception {
        app.startOnSamples();
    }

    @After
    public void tearDown() {
        app.tearDown();
    }

    private String label() {
        // The same button reads Delete when the image on screen is saved and Download otherwise.
        return ((TextView) app.activity.findViewById(R.id.imgDownload)).getText().toString();
    }

    private File[] savedFiles() {
        File[] files = new File(StorageUtils.getStorageDirectory(app.activity, false)).listFiles();
        // listFiles returns null when the folder was never made; an empty array keeps the counts
        // simple.
        return files == null ? new File[0] : files;
    }

    @Test
    public void downloadsThenDeletesTheImageOnScreen() throws Exception {
        // Granted before the tap, so the permission check passes and no request is made.
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.tap(R.id.frmDownload);

        app.waitFor("the downloaded message", () -> app.activity.getString(R.string.msg_downloaded_successfully)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals(1, savedFiles().length);
        File saved = savedFiles()[0];
        // The name ends with _id_name plus the jpg extension, here id 0 and name sample1 for the
        // first sample.
        assertTrue(saved.getName().endsWith("_0_sample1.jpg"));
        // Reading the file back as an image shows it is complete and decodable, and 120 pixels
        // wide.
        assertEquals(120, ImageIO.read(saved).getWidth());
        // Exactly one notification was posted for the save.
        assertEquals(1, shadowOf(app.activity.getSystemService(NotificationManager.class)).size());
        assertEquals("Delete", label());

        // The label is worked out again for each image: image 1 is not saved, and image 0 is.
        app.tap(R.id.frm_next);
        app.waitForImage(1);
        assertEquals("Download", label());
        app.tap(R.id.frm_previous);
        app.waitForImage(0);
        assertEquals("Delete", label());

        // A second tap on a saved image deletes it at once, as the check right after shows.
        app.tap(R.id.frmDownload);
        assertFalse(saved.exists());
        assertEquals("Download", label());
    }

    @Test
    public void asksForThePermissionOrTheConnectionInsteadOfSaving() throws Exception {
        // Taps all three actions without the permission; each one needs storage, and the only
        // result is a permission request.
        app.tap(R.id.frmDownload);
        app.tap(R.id.frmShare);
        app.tap(R.id.frmSetAsWallpaper);
        // Only the last request is checked; its code and permission are the same for all three
        // actions.
        ShadowActivity.PermissionsRequest request = shadowOf(app.activity).getLastRequestedPermission();
        assertEquals(Constants.REQUEST_CODE_PERMISSION, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // No dialog means none of the three actions began saving.
        assertTrue(ShadowDialog.getLatestDialog() == null);

        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission now granted, the network check is what stops the download.
        shadowOf(app.activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.tap(R.id.frmDownload);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Settling gives any stray save time to land before the folder is counted.
        app.settle();
        assertEquals(0, savedFiles().length);
    }
}
