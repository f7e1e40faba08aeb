/*
 * Each test starts the app through AppHarness and identifies the image on screen by its colour.
 * The first test walks forward through all eight samples, which needs a second page fetch, and
 * checks that both activity hooks logged and that next at the last image stays put. The second
 * test opens at index 7 from the start extra. The third swaps the served folder between taps to
 * force an empty page, a page past the end, a failed request and a lost network. Each time, it
 * checks that previous returns to the image before.
 */
package com.syneno.tattoodesigns.imagedetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.syneno.tattoodesigns.MyApplication;
import com.top.jesus.christ.photo.editor.godphotomaker.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Next and previous through the paged list, and the fetch's error branches.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final AppHarness app = new AppHarness();

    @After
    public void tearDown() {
        app.tearDown();
    }

    private boolean logged(String start) {
        // Matches by prefix on the fragment's log tag; the tests treat messages starting with
        // error: or response: as a finished request.
        return ShadowLog.getLogsForTag("ImageDetailsFragment").stream().anyMatch(item -> item.msg.startsWith(start));
    }

    @Test
    public void browsesAcrossThePageBoundaryToTheLastImageAndBack() throws Exception {
        app.startOnSamples();

        // Indices 1 to 7: the first page holds six images, so reaching 6 and 7 needs the next
        // page.
        for (int index = 1; index < 8; index++) {
            app.tap(R.id.frm_next);
            app.waitForImage(index);
        }
        // Both pages end up in the shared list: 6 + 2 = 8.
        assertEquals(8, ((MyApplication) app.activity.getApplication()).getImageList().size());
        for (String call : new String[]{"image navigated", "image loaded"}) {
            assertTrue(call, ShadowLog.getLogsForTag("DashboardActivity").stream().anyMatch(item -> item.msg.equals(call)));
        }

        // Next at the last of the eight images leaves image 7 on screen.
        app.tap(R.id.frm_next);
        app.waitForImage(7);
        app.tap(R.id.frm_previous);
        app.waitForImage(6);
    }

    @Test
    public void opensAtAStartIndexBeyondTheFirstPage() throws Exception {
        app.serve(AppHarness.SAMPLES);
        // The start extra is passed as a string, and index 7 lies on the second page.
        app.start(new Intent().putExtra("start", "7"));
        app.waitForImage(7);
        app.tap(R.id.frm_previous);
        app.waitForImage(6);
    }

    @Test
    public void undoesTheStepWhenAFetchBringsNoImages() throws Exception {
        File six = temp.newFolder("six");
        for (int i = 1; i <= 6; i++) {
            // Copies six of the eight samples, so a list fetched from this folder holds only
            // indices 0 to 5.
            Files.copy(new File(AppHarness.SAMPLES, "sample" + i + ".png").toPath(), new File(six, "sample" + i + ".png").toPath());
        }
        // An empty page.
        app.serve(temp.newFolder("empty"));
        app.start(new Intent());
        // An empty folder gives a page with no images, reported by a toast.
        app.waitFor("the empty-page message", () -> app.activity.getString(R.string.msg_no_images_found).equals(ShadowToast.getTextOfLatestToast()));

        app.startOnSamples();
        // Steps up to index 5, the end of the first page, so the next tap must fetch.
        for (int index = 1; index < 6; index++) {
            app.tap(R.id.frm_next);
            app.waitForImage(index);
        }

        // statuscode 0: the list has shrunk, so the next page starts past its end.
        app.serve(six);
        // The next page would start at 6, past this folder's six images.
        app.tap(R.id.frm_next);
        app.waitFor("the no-media text", () -> app.activity.findViewById(R.id.imgNoMedia).getVisibility() == View.VISIBLE);
        app.tap(R.id.frm_previous);
        // The failed step was undone back to 5, so previous shows 4.
        app.waitForImage(4);

        // A failed request.
        app.tap(R.id.frm_next);
        // Next reaches 5 again from the list already held, without a fetch.
        app.waitForImage(5);
        // Serving a folder that does not exist makes the next fetch fail, logged with the error:
        // prefix.
        app.serve(new File(temp.getRoot(), "missing"));
        app.tap(R.id.frm_next);
        app.waitFor("the failure", () -> logged("error:"));
        app.tap(R.id.frm_previous);
        app.waitForImage(4);

        // No network: the connection dialog, and no request.
        app.tap(R.id.frm_next);
        app.waitForImage(5);
        // Clearing the active network makes the connectivity check report no network.
        shadowOf(app.activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Clearing the log first means only messages after this tap count.
        ShadowLog.clear();
        app.tap(R.id.frm_next);
        // Checked at once, because the dialog shows synchronously on the tap.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        app.stop();
        // Stopping the server and settling gives any request that slipped through time to fail and
        // log.
        app.settle();
        // Neither prefix in the log means no request was made.
        assertTrue(!logged("error:") && !logged("response:"));
    }
}
