/*
 * Keeps image files in one folder, named after the app, under the shared Pictures directory.
 * saveBitmap writes there, getImagePath finds a saved image again by its id and name, and
 * removeFile deletes a file and then tells the media scanner. configureClient and
 * isNetworkAvailable prepare a request. The first sets the client's timeout and accept header, and
 * the second says whether any network is connected.
 */
package com.syneno.tattoodesigns.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.android.objects.ImageData;
import com.loopj.android.http.AsyncHttpClient;
import com.top.jesus.christ.photo.editor.godphotomaker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The app's picture folder, the files saved in it, and the network state.
 */
public class StorageUtils {

    /**
     * Twenty seconds, applied to every client passed to configureClient.
     */
    private static final int TIMEOUT_MILLIS = 20000;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, so a missing network and a disconnected one
        // both count as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * Sets the client's timeout, and asks for JSON when the answer is to be JSON.
     */
    public static void configureClient(Context context, AsyncHttpClient client, boolean json) {
        client.setTimeout(TIMEOUT_MILLIS);
        if (json) {
            // addHeader keeps the header on the client, so every later request through that client
            // sends it too.
            client.addHeader("Accept", "application/json");
        }
    }

    /**
     * The app's folder under the shared Pictures folder, made when create is true.
     */
    public static String getStorageDirectory(Context context, boolean create) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name));
        // Lookups pass false so that checking for a file never creates the folder; when the folder
        // is absent, listFiles returns null.
        if (create) {
            // The result is ignored; if the folder cannot be made, the file write fails with an
            // IOException instead.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Writes the bitmap as fileName.format in the app's folder and returns its path.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String fileName, int quality,
                                    String format) throws IOException {
        File file = new File(getStorageDirectory(context, true), fileName + "." + format);
        // Any format other than png, in any letter case, is compressed as JPEG but keeps its own
        // extension; for example, "jpg" gives name.jpg holding JPEG data.
        Bitmap.CompressFormat compressFormat = "png".equalsIgnoreCase(format)
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        // try-with-resources closes the stream even when compress throws; the quality value has no
        // effect for PNG.
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(compressFormat, quality, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * The saved file of the image, or null when it is not saved: the image screen names each file
     * with a prefix of its own, then "_" + id + "_" + name and the format's extension.
     */
    public static String getImagePath(Context context, ImageData image) {
        // Lists the files without creating the folder; the result is null when the folder is
        // missing or unreadable.
        File[] files = new File(getStorageDirectory(context, false)).listFiles();
        if (image != null && files != null) {
            // For example, id 0 and name sample1 give "_0_sample1.", which matches
            // prefix_0_sample1.jpg; the trailing dot keeps it from matching sample10.
            String end = "_" + image.id + "_" + image.name + ".";
            for (File file : files) {
                // The first match in listing order wins, and listFiles promises no particular
                // order.
                if (file.getName().contains(end)) {
                    return file.getAbsolutePath();
                }
            }
        }
        return null;
    }

    public static boolean isImageDownloaded(Context context, ImageData image) {
        return getImagePath(context, image) != null;
    }

    public static void removeFile(Context context, File file) {
        // The scanner is told only after a successful delete; a failed delete leaves the file in
        // place and reports nothing.
        if (file.delete()) {
            scanFile(context, file);
        }
    }

    /**
     * Tells the media scanner that the file was added or removed.
     */
    public static void scanFile(Context context, File file) {
        // No mime types and no callback are passed, so the scan result is never awaited.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
