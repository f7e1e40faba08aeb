package com.syneno.tattoodesigns.http;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.syneno.tattoodesigns.httpcore.HttpHeader;

import cz.msebera.android.httpclient.Header;

/**
 * Receives one request's outcome on the thread that made it, with the headers as HttpHeaders.
 */
public abstract class ResponseCallback extends AsyncHttpResponseHandler {

    public abstract void onSuccess(int statusCode, HttpHeader[] headers, byte[] bodyData);

    public abstract void onFailure(int statusCode, HttpHeader[] headers, byte[] bodyData,
                                   Throwable error);

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] bodyData) {
        onSuccess(statusCode, HttpHeader.of(headers), bodyData);
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] bodyData,
                                Throwable error) {
        onFailure(statusCode, HttpHeader.of(headers), bodyData, error);
    }
}
