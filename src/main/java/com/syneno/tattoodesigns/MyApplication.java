/*
 * Configures the shared image loader once per process, before any screen runs. It also keeps the
 * image list and total count, which outlive a single screen. The setter stores its own copy of the
 * list. The getter hands out the live list, so changes made through it are seen by every later
 * caller.
 */
package com.syneno.tattoodesigns;

import android.app.Application;

import com.android.objects.ImageData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * Sets up the image loader and holds the image list and total shared by the image screens.
 */
public class MyApplication extends Application {

    /**
     * Starts empty and is never null; a screen opened on one passed image leaves it empty.
     */
    private ArrayList<ImageData> imageList = new ArrayList<ImageData>();
    private int totalCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        // Images are cached in memory and on disk; a download clears both for its URL first.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // The loader singleton must be initialised before any screen asks it for images, which is
        // why this runs in the application's onCreate.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .build());
    }

    public ArrayList<ImageData> getImageList() {
        return imageList;
    }

    /**
     * Keeps a copy, so that a fragment can clear its own list and refill it from this one.
     */
    public void setImageList(ArrayList<ImageData> list) {
        imageList = new ArrayList<ImageData>(list);
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int total) {
        // The tests read 8 here after the first page of the sample folder is fetched.
        totalCount = total;
    }
}
