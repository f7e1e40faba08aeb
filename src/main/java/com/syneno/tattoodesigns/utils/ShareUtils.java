/*
 * Reads the screen height in pixels, and sends an already saved image file to the system share
 * chooser.
 */
package com.syneno.tattoodesigns.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class ShareUtils {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Opens the share sheet with the saved image file and a text.
     */
    public static void shareImage(Context context, String path, String text) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        // The image is shared by its file Uri, so the path must name a file that has already been
        // written.
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        share.putExtra(Intent.EXTRA_TEXT, text);
        // A null title leaves the chooser's default heading.
        context.startActivity(Intent.createChooser(share, null));
    }
}
