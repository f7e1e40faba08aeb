/*
 * Request codes that tell permission results and wallpaper results apart, so the two values must
 * stay distinct.
 */
package com.syneno.tattoodesigns.utils;

public class Constants {

    public static final int REQUEST_CODE_PERMISSION = 101;

    public static final int WALLPAPER_REQUEST_CODE = 102;
}
