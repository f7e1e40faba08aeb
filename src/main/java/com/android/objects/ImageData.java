/*
 * Holds an image's id and name; both go into its addresses and its saved file name.
 */
package com.android.objects;

/**
 * One image of the API's list, parsed from its JSON.
 */
public class ImageData {
    public String id;
    public String name;
}
