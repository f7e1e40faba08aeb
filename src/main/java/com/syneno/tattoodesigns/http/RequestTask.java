package com.syneno.tattoodesigns.http;

import com.loopj.android.http.AsyncHttpClient;

/**
 * The app's HTTP client.
 */
public class RequestTask extends AsyncHttpClient {
}
