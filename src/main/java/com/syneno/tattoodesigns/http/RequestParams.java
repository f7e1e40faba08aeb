package com.syneno.tattoodesigns.http;

/**
 * The parameters of one request.
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
}
