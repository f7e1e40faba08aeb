/*
 * Builds every API address by appending a path and query to the api_base_url string, so that
 * string must end with whatever separator the paths need. getListUrl goes with buildListParams,
 * which carries the paging start and count as request parameters.
 */
package com.syneno.tattoodesigns.api;

import android.content.Context;

import com.android.objects.ImageData;
import com.loopj.android.http.RequestParams;
import com.top.jesus.christ.photo.editor.godphotomaker.R;

/**
 * Builds the image API's addresses from its base address, the api_base_url setting.
 */
public class UrlBuilder {

    private static String baseUrl(Context context) {
        return context.getString(R.string.api_base_url);
    }

    public static String getListUrl(Context context) {
        return baseUrl(context) + "list";
    }

    /**
     * Both values stay text as given; for example, a start of "7" sends start=7 with the count
     * unchanged.
     */
    public static RequestParams buildListParams(Context context, String start, String count) {
        RequestParams params = new RequestParams();
        params.put("start", start);
        params.put("count", count);
        return params;
    }

    public static String getImageUrl(Context context, ImageData image, int height) {
        // The id and height are appended without escaping; for example, id 2 at height 1920 gives
        // the base address followed by image?id=2&height=1920.
        return baseUrl(context) + "image?id=" + image.id + "&height=" + height;
    }

    public static String getDownloadUrl(Context context, ImageData image) {
        return baseUrl(context) + "download?id=" + image.id;
    }
}
