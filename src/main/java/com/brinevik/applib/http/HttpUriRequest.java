/*
 * Base for requests. The constructor starts an OkHttp Request.Builder with the URL, callers may
 * adjust it through getRequestBuilder, and subclasses produce the final Request in getRequest.
 */
package com.brinevik.applib.http;

import com.squareup.okhttp.Request;

public abstract class HttpUriRequest {
	protected Request.Builder requestBuilder = null;

	public HttpUriRequest(String url) {
		requestBuilder = new Request.Builder().url(url);
	}

	public abstract Request getRequest();

	public Request.Builder getRequestBuilder() {
		return requestBuilder;
	}
}
