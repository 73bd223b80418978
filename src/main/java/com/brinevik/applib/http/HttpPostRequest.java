/*
 * Builds the request as configured, so the POST body must already be set on the builder.
 */
package com.brinevik.applib.http;

import com.squareup.okhttp.Request;

public class HttpPostRequest extends HttpUriRequest {

    public HttpPostRequest(String url) {
        super(url);
    }

    @Override
    public Request getRequest() {
        return requestBuilder.build();
    }
}
