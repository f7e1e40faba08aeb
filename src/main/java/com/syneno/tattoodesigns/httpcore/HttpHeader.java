package com.syneno.tattoodesigns.httpcore;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

/**
 * One header of a response.
 */
public class HttpHeader extends BasicHeader {

    public HttpHeader(String name, String value) {
        super(name, value);
    }

    public static HttpHeader[] of(Header[] headers) {
        if (headers == null) {
            return new HttpHeader[0];
        }
        HttpHeader[] result = new HttpHeader[headers.length];
        for (int i = 0; i < headers.length; i++) {
            result[i] = new HttpHeader(headers[i].getName(), headers[i].getValue());
        }
        return result;
    }
}
