/*
 * Hosts the image screen and provides the calls it makes back: the storage-permission check and
 * request, two logging hooks, and the download-complete notification. On a fresh start it adds the
 * fragment to the content frame, with the launching Intent's extras (such as start or Category) as
 * its arguments. After recreation the fragment manager restores the fragment itself.
 * notifyDownloadComplete makes sure its channel exists before every post.
 */
package com.syneno.tattoodesigns;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.syneno.tattoodesigns.imagedetails.ImageDetailsFragment;
import com.syneno.tattoodesigns.utils.Logger;
import com.top.jesus.christ.photo.editor.godphotomaker.R;

/**
 * The app's start: shows the image screen, with the launching Intent's extras as its arguments.
 */
public class DashboardActivity extends FragmentActivity {

    /**
     * One id names both the channel and the notifications built on it, so the two calls below must
     * use the same value.
     */
    private static final String DOWNLOAD_CHANNEL = "downloads";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null state means a first start; on recreation the saved fragment returns by itself,
        // and adding another would stack two screens.
        if (savedInstanceState == null) {
            ImageDetailsFragment fragment = new ImageDetailsFragment();
            // getExtras is null for an Intent without extras, and the fragment then gets no
            // arguments.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment)
                    .commit();
        }
    }

    public boolean hasStoragePermission() {
        // True only while write access to shared storage is granted; the request below asks for
        // the same permission.
        return checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void requestStoragePermission(int requestCode) {
        // The answer arrives later, carrying this request code; nothing is saved by this call.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    public void onImageNavigated() {
        // Only logs; the tests look for this exact message.
        Logger.debug("DashboardActivity", "image navigated");
    }

    public void onImageLoaded() {
        // Only logs; the tests look for this exact message as well.
        Logger.debug("DashboardActivity", "image loaded");
    }

    /**
     * Posts the download-complete notification; a null message shows the default one.
     */
    public void notifyDownloadComplete(Context context, String message, int notificationId) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Creating a channel that already exists with this id only updates its name, so repeating
        // this on every call is harmless.
        manager.createNotificationChannel(new NotificationChannel(DOWNLOAD_CHANNEL,
                context.getString(R.string.download_complete), NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = new Notification.Builder(context, DOWNLOAD_CHANNEL)
                .setSmallIcon(R.drawable.icon_download_image)
                .setContentTitle(context.getString(R.string.download_complete))
                .setContentText(message != null ? message
                        : context.getString(R.string.msg_downloaded_successfully))
                .build();
        // Posting again with the same id replaces the earlier notification instead of adding a
        // second one.
        manager.notify(notificationId, notification);
    }
}
