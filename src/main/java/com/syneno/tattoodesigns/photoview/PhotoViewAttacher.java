/*
 * Extends the library's attacher only to expose a public reset to the minimum scale.
 */
package com.syneno.tattoodesigns.photoview;

import android.widget.ImageView;

/**
 * Pinch zoom on an ImageView, with a public reset of the zoom and pan.
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }

    /**
     * Drops the zoom and pan left from the image before.
     */
    public void resetMatrix() {
        // Setting the minimum scale zooms fully out, which leaves the image no room to pan.
        setScale(getMinimumScale());
    }
}
