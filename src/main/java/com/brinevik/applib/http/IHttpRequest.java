package com.brinevik.applib.http;

import com.squareup.okhttp.Request;

/**
 * One HTTP request, its URL, and the handler that receives its outcome.
 */
public interface IHttpRequest {
	/**
	 * sync
	 */
	void syncExecute(boolean isMainThread, boolean isCache);

	/**
	 * async
	 */
	void asyncExecute(boolean isCache);

	/**
	 * get request url
	 * @return
	 */
	String getRequestUrl();

	/**
	 * get request instance
	 * @return
	 */
	Request getRequest();

	/**
	 * get response handler
	 * @return
	 */
	IResponseHandler getIResponseHandler();
}
