/*
 * Runs one OkHttp call for an HttpUriRequest and forwards the outcome to an IResponseHandler,
 * either blocking on the caller's thread or through OkHttp's queue. Both paths end in
 * processResponse or sendFailureMessage, passing an isAsync flag that tells the handler whether
 * the callback comes off the main thread. Transport errors are reported with status 0. With a null
 * response handler, the call still runs and its result is dropped.
 */
package com.brinevik.applib.http;

import com.brinevik.applib.utils.RLog;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class HttpRequestHandler implements IHttpRequest {
    private HttpUriRequest request;
    private String requestUrl;
    private IResponseHandler responseHandler;
    /**
     * Holds the call most recently started by either execute method.
     */
    private Call call;
    private OkHttpClient okHttpClient;

    public HttpRequestHandler(OkHttpClient okHttpClient, HttpUriRequest request,
                              IResponseHandler responseHandler, String requestUrl) {
        this.request = request;
        this.requestUrl = requestUrl;
        this.responseHandler = responseHandler;
        this.okHttpClient = okHttpClient;
    }

    /**
     * 同步执行请求
     *
     * @param isMainThread 添加回调时是否在主线程，否则就在子线程
     * @param isCache      是否缓存起来
     */
    @Override
    public void syncExecute(boolean isMainThread, boolean isCache) {
        call = okHttpClient.newCall(request.getRequest());
        //同步执行请求必须在异步线程里执行,添加回调有两个处理，
        //一个用主线程回调，否则就在子线程回调
        boolean isAsync = false;
        if (!isMainThread)
            isAsync = true;
        try {
            Response response = call.execute();
            processResponse(response, requestUrl, isAsync, isCache);
        } catch (IOException e) {
            RLog.e(AsyncHttpClient.LOG_TAG, e.getMessage());
            sendFailureMessage(0, request.getRequest(), e, requestUrl, isAsync);
        }
    }

    /**
     * 异步执行请求
     *
     * @param isCache 是否缓存起来
     */
    @Override
    public void asyncExecute(final boolean isCache) {
        call = okHttpClient.newCall(request.getRequest());
        // OkHttp invokes both callbacks on its own worker thread, hence isAsync is always true
        // here.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                sendFailureMessage(0, request, e, requestUrl, true);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                processResponse(response, requestUrl, true, isCache);
            }
        });
    }

    private void sendFailureMessage(int statusCode, Request request, Throwable error,
                                    String requestUrl, boolean isAsync) {
        if (responseHandler != null) {
            responseHandler.sendFailureMessage(statusCode, request, error,
                    requestUrl, isAsync);
        }
    }

    /**
     * An IOException raised while the handler reads the response becomes a failure with status 0,
     * so the caller gets a failure in place of a success.
     */
    private void processResponse(Response response, String requestUrl,
                                 boolean isAsync, boolean isCache) {
        if (responseHandler != null) {
            try {
                responseHandler.sendResponseMessage(response, requestUrl, isAsync, isCache);
            } catch (IOException e) {
                RLog.e(AsyncHttpClient.LOG_TAG, e.getMessage());
                responseHandler.sendFailureMessage(0, request.getRequest(), e, requestUrl, isAsync);
            }
        }
    }

    @Override
    public IResponseHandler getIResponseHandler() {
        return responseHandler;
    }

    @Override
    public String getRequestUrl() {
        return requestUrl;
    }

    @Override
    public Request getRequest() {
        return request.getRequest();
    }
}
