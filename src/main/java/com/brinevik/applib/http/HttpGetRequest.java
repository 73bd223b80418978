/*
 * Makes a GET request from the superclass's builder, which callers fill in before this call.
 */
package com.brinevik.applib.http;

import com.squareup.okhttp.Request;

public class HttpGetRequest extends HttpUriRequest {

    public HttpGetRequest(String url) {
        super(url);
    }

    @Override
    public Request getRequest() {
        return requestBuilder.get().build();
    }
}
