/*
 * Checks the two ways the screen opens. With no extras, it fetches the first page, whose total and
 * list land in MyApplication. With an image passed as JSON under Category, it shows that image and
 * leaves the shared list empty.
 */
package com.syneno.tattoodesigns.imagedetails;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.syneno.tattoodesigns.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The screen opens on the first image of the fetched page, or on an image passed to it.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenScreenTest {

    private final AppHarness app = new AppHarness();

    @After
    public void tearDown() {
        app.tearDown();
    }

    @Test
    public void opensOnTheFirstImageOfTheFetchedPage() throws Exception {
        app.startOnSamples();

        MyApplication application = (MyApplication) app.activity.getApplication();
        // A total of 8 but only 6 held: the first page is six of the eight samples.
        assertEquals(8, application.getTotalCount());
        assertEquals(6, application.getImageList().size());
        assertEquals("sample6", application.getImageList().get(5).name);
    }

    @Test
    public void showsAnImagePassedAsJsonWithoutFetchingTheList() throws Exception {
        app.serve(AppHarness.SAMPLES);
        // Id 2 is the third sample, so the image shown must have colour SAMPLE_COLOURS[2].
        app.start(new Intent().putExtra("Category", "{\"id\":\"2\",\"name\":\"sample3\"}"));

        app.waitForImage(2);
        MyApplication application = (MyApplication) app.activity.getApplication();
        assertEquals(0, application.getImageList().size());
    }
}
