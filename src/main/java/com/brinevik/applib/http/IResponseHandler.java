/*
 * Contract for turning a response into callbacks. isAsync chooses queued delivery through a
 * Handler or inline delivery on the calling thread, and isCache chooses whether a successful body
 * is stored before use.
 */
package com.brinevik.applib.http;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public interface IResponseHandler {
	void sendResponseMessage(Response response, String requestUrl, boolean isAsync, boolean isCache) throws IOException;

	void sendSuccessMessage(final int statusCode, final Request request, final byte[] responseBody,
			final String requestUrl, boolean isAsync, boolean isCache);

	void sendFailureMessage(final int statusCode, final Request request, final Throwable error,
			final String requestUrl, boolean isAsync);

	void sendProgressMessage(int bytesWritten, int bytesTotal, boolean isAsync);
}
