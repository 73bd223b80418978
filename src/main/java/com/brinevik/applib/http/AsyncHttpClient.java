/*
 * Wraps one process-wide OkHttp client behind GET and POST helpers that report results to an
 * IResponseHandler. Each helper builds an HttpGetRequest or HttpPostRequest, applies the tag and
 * the merged headers, and passes it to sendRequest. sendRequest wraps it in an HttpRequestHandler,
 * inside a CacheRequestHandler when caching is asked for, then either runs it inline or enqueues
 * it. The static client is shared by every instance, so cookie, protocol and cancel calls made
 * through one instance reach requests from all of them. Default headers belong to each instance.
 */
package com.brinevik.applib.http;

import android.os.Looper;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AsyncHttpClient {
    /**
     * Seconds, applied to the connect, read and write timeouts of the shared client.
     */
    public static final int DEFAULT_COMMECTION_TIMEOUT = 10;
    /**
     * Created once, under lock, by the first constructor call; volatile so the unlocked null test
     * in the constructor sees a fully built client.
     */
    private static volatile OkHttpClient okHttpClient;
    private static Object lock = new Object();
    public static final String LOG_TAG = "rabbit_http";
    /**
     * Only read by the constructor while it creates the shared client, when it still holds the
     * default, so assigning it later changes no timeout.
     */
    public int timeout = DEFAULT_COMMECTION_TIMEOUT;
    /**
     * Fallback type for multipart file parts whose name has no known mapping.
     */
    private final MediaType MEDIA_TYPE_STREAM = MediaType
            .parse("application/octet-stream;charset=utf-8");
    private final MediaType MEDIA_TYPE_STRING = MediaType
            .parse("text/plain;charset=utf-8");
    /**
     * Added to every request this instance builds; setDefaultHeaders adds to it rather than
     * replacing it.
     */
    private Map<String, String> defaultHeaders = new HashMap<String, String>();

    public AsyncHttpClient() {
        // The outer test skips locking once the client exists; the inner test stops two threads
        // that both saw null from each creating a client.
        if (okHttpClient == null) {
            synchronized (lock) {
                if (okHttpClient == null) {
                    okHttpClient = new OkHttpClient();
                    okHttpClient.setConnectTimeout(timeout, TimeUnit.SECONDS);
                    okHttpClient.setReadTimeout(timeout, TimeUnit.SECONDS);
                    okHttpClient.setWriteTimeout(timeout, TimeUnit.SECONDS);
                }
            }
        }
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * Sets a CookieStore to use when sending the request
     */
    public void setCookieHandler(CookieStore cookieStore) {
        // Replaces the cookie handler on the shared client for every instance; this overload
        // accepts cookies only from the server that set them.
        okHttpClient.setCookieHandler(new CookieManager(cookieStore, CookiePolicy.ACCEPT_ORIGINAL_SERVER));
    }

    public void setProtocols(List<Protocol> protocols) {
        okHttpClient.setProtocols(protocols);
    }


    public void setCookieHandler(CookieStore cookieStore, CookiePolicy cookiePolicy) {
        okHttpClient.setCookieHandler(new CookieManager(cookieStore, cookiePolicy));
    }

    /**
     * url is the address as the caller passed it, before GET parameters are appended; the handlers
     * report it and the cache keys on it.
     */
    private void sendRequest(String url, HttpUriRequest httpUriRequest,
                             IResponseHandler responseHandler, boolean isCache) {
        IHttpRequest httpRequestHandler = new HttpRequestHandler(
                okHttpClient, httpUriRequest, responseHandler, url);
        if (isCache) {
            httpRequestHandler = new CacheRequestHandler(httpRequestHandler);
        }
        // A thread without a Looper, such as a plain worker thread, blocks here with isMainThread
        // false. A Looper thread, the main thread included, enqueues the call and returns at once.
        if (Looper.myLooper() == null)
            httpRequestHandler.syncExecute(false, isCache);
        else
            httpRequestHandler.asyncExecute(isCache);
    }

    public void get(String url, IResponseHandler responseHandler, Object tag) {
        get(url, responseHandler, false, tag);
    }

    public void get(String url, RequestParams params,
                    IResponseHandler responseHandler, Object tag) {
        get(url, params, responseHandler, false, tag);
    }

    public void get(String url, IResponseHandler responseHandler,
                    boolean isCache, Object tag) {
        get(url, null, responseHandler, isCache, tag);
    }

    public void get(String url, RequestParams requestParams,
                    IResponseHandler responseHandler, boolean isCache, Object tag) {
        get(url, requestParams, null, responseHandler, isCache, tag);
    }

    /**
     * Every GET overload ends here; null params and headers give a request to the url with spaces
     * encoded and only the default headers.
     */
    public void get(String url, RequestParams params,
                    Map<String, String> headers,
                    IResponseHandler responseHandler, boolean isCache, Object tag) {
        HttpUriRequest httpUriRequest = new HttpGetRequest(getUrlWithStr(url, params));
        Request.Builder rb = httpUriRequest.getRequestBuilder();
        // The tag is what cancelRequest matches on.
        if (tag != null) {
            rb.tag(tag);
        }
        setHeader(rb, headers);
        sendRequest(url, httpUriRequest, responseHandler, isCache);
    }

    /**
     * Blocking fetch with no handler, extra headers or cache: a non-2xx status or any I/O error
     * prints the stack trace and returns an empty string.
     */
    public String get(String url) {
        String result = "";
        try {
            Request request = new Request.Builder().url(url).build();
            Response response = okHttpClient.newCall(request).execute();
            if (!response.isSuccessful()) {
                // Closing the body releases the connection before the exception is thrown.
                response.body().close();
                throw new IOException("Unexpected code " + response);
            }
            result = response.body().string();
        } catch (IOException iox) {
            iox.printStackTrace();
        }
        return result;
    }

    public void post(String url, RequestParams params,
                     IResponseHandler responseHandler, Object tag) {
        post(url, params, responseHandler, false, tag);
    }

    public void post(String url, RequestParams params,
                     IResponseHandler responseHandler, boolean isCache, Object tag) {
        post(url, params, null, responseHandler, isCache, tag);
    }

    public void post(String url, RequestParams params,
                     Map<String, String> headers,
                     IResponseHandler responseHandler, Object tag) {
        post(url, params, headers, responseHandler, false, tag);
    }

    /**
     * Sends params as an application/x-www-form-urlencoded body.
     */
    public void post(String url, RequestParams params,
                     Map<String, String> headers,
                     IResponseHandler responseHandler, boolean isCache, Object tag) {
        RequestBody requestBody = buildPostFormRequest(params);
        post(url, requestBody, headers, responseHandler, isCache, tag);
    }

    /**
     * Text fields from params plus one part per file; this path never caches.
     */
    public void post(String url, Map<String, List<File>> files,
                     RequestParams params, Map<String, String> header,
                     IResponseHandler responseHandler, Object tag) {
        RequestBody requestBody = buildMultipartFormRequest(files, params);
        post(url, requestBody, header, responseHandler, false, tag);
    }

    /**
     * The string is sent as text/plain UTF-8, uncached.
     */
    public void post(String url, String bodyStr, Map<String, String> headers,
                     IResponseHandler responseHandler, Object tag) {
        RequestBody body = RequestBody.create(MEDIA_TYPE_STRING, bodyStr);
        post(url, body, headers, responseHandler, false, tag);
    }

    public void post(String url, RequestBody requestBody,
                     Map<String, String> headers, IResponseHandler responseHandler,
                     boolean isCache, Object tag) {
        HttpUriRequest httpUriRequest = getPostRequest(url, tag, headers, requestBody);
        sendRequest(url, httpUriRequest, responseHandler, isCache);
    }

    private HttpUriRequest getPostRequest(String url, Object tag,
                                          Map<String, String> header,
                                          RequestBody requestBody) {
        HttpUriRequest uriRequest = new HttpPostRequest(url);
        Request.Builder builder = uriRequest.getRequestBuilder();
        builder.post(requestBody);
        if (tag != null) {
            builder.tag(tag);
        }
        setHeader(builder, header);
        return uriRequest;
    }

    /**
     * Params are added first, then files. Every file in a list becomes its own part under the same
     * field name: key "img" with two files gives two parts named img, each carrying its file's
     * name and a type guessed from it. Null or empty lists add nothing.
     */
    private RequestBody buildMultipartFormRequest(Map<String, List<File>> files,
                                                  RequestParams params) {
        MultipartBuilder builder = new MultipartBuilder()
                .type(MultipartBuilder.FORM);
        if (params != null) {
            Map<String, String> paramsMap = params.getParams();
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        if (files != null) {
            RequestBody fileBody = null;
            for (Map.Entry<String, List<File>> fileEntry : files.entrySet()) {
                String name = fileEntry.getKey();
                List<File> fileList = fileEntry.getValue();
                if (fileList != null && fileList.size() > 0) {
                    for (File file : fileList) {
                        String fileName = file.getName();
                        fileBody = RequestBody.create(MediaType.parse(guessMimeType(fileName)), file);
                        builder.addFormDataPart(name, fileName, fileBody);
                    }
                }
            }
        }
        return builder.build();
    }

    private RequestBody buildPostFormRequest(RequestParams params) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        if (params != null) {
            Map<String, String> paramsMap = params.getParams();
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }

    /**
     * Uses the JDK file-name map, which goes by the name's extension; a name with no mapping gets
     * the octet-stream type.
     */
    private String guessMimeType(String path) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentTypeFor = fileNameMap.getContentTypeFor(path);
        if (contentTypeFor == null) {
            contentTypeFor = MEDIA_TYPE_STREAM.toString();
        }
        return contentTypeFor;
    }

    public String getUrlWithStr(String url, RequestParams params) {
        if (url == null)
            return null;

        url = url.replace(" ", "%20");

        if (params != null) {
            String paramString = params.toString().trim();
            if (!paramString.equals("") && !paramString.equals("?")) {
                url += url.contains("?") ? "&" : "?";
                url += paramString;
            }
        }
        return url;
    }

    /**
     * Per-call headers are put after the defaults, so a per-call value replaces a default with
     * exactly the same key; keys differing only in case are both sent.
     */
    private void setHeader(Request.Builder builder, Map<String, String> headers) {
        Map<String, String> header = new HashMap<String, String>();
        if (defaultHeaders != null && defaultHeaders.size() > 0) {
            header.putAll(defaultHeaders);
        }
        if (headers != null && headers.size() > 0) {
            header.putAll(headers);
        }
        for (Map.Entry<String, String> entry : header.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
    }

    public void setDefaultHeaders(Map<String, String> defaultHeaders) {
        this.defaultHeaders.putAll(defaultHeaders);
    }

    /**
     * Cancels every queued or running call on the shared client that carries this tag, whichever
     * instance started it; exceptions are ignored.
     */
    public void cancelRequest(Object tag) {
        try {
            okHttpClient.cancel(tag);
        } catch (Exception ex) {
        }
    }

}
