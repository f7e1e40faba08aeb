/*
 * Holds one parsed list page: its status code, the total image count as text, and the page's
 * images.
 */
package com.android.objects;

import java.util.ArrayList;

/**
 * One page of the API's image list: statuscode 1 with images, 0 when the page starts past the end.
 */
public class Category {
    public int statuscode;
    public String total_count;
    public ArrayList<ImageData> imageData;
}
