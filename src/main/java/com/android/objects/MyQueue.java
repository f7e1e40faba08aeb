/*
 * Carries one image and two flags for what follows its save; it holds no logic.
 */
package com.android.objects;

/**
 * An image to save, and what to do once it is saved.
 */
public class MyQueue {
    public ImageData photo;
    public boolean setAsWallpaper;
    public boolean isShare;
}
