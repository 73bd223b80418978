/*
 * Decorates another IHttpRequest: a fresh cached body for its url goes to the response handler as
 * a 200 success without any network call. Otherwise the wrapped handler runs. Both paths look the
 * url up through CacheManager; the async path reads the disk on its own executor.
 */
package com.brinevik.applib.http;

import com.squareup.okhttp.Request;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CacheRequestHandler implements IHttpRequest {
    private IHttpRequest delegate;
    /**
     * Each handler has its own executor, used only when the async path finds a cache file.
     */
    ExecutorService executorService = Executors.newSingleThreadExecutor();

    public CacheRequestHandler(IHttpRequest delegate) {
        this.delegate = delegate;
    }

    @Override
    public void syncExecute(boolean isMainThread, boolean isCache) {
        // On a hit the cached bytes go out with status 200 and !isMainThread as the async flag,
        // matching HttpRequestHandler. On a miss the network call runs on this thread.
        CacheItem cacheItem = getCacheItem();
        String requestUrl = delegate.getRequestUrl();
        if (cacheItem == null) {
            delegate.syncExecute(isMainThread, isCache);
        } else {
            byte[] bytes = cacheItem.getData();
            delegate.getIResponseHandler().sendSuccessMessage(200,
                    delegate.getRequest(), bytes, requestUrl, !isMainThread, false);
        }
    }

    @Override
    public void asyncExecute(final boolean isCache) {
        final CacheManager cacheManager = CacheManager.getInstance();
        final String requestUrl = delegate.getRequestUrl();
        // contains only checks the file's age, so the task repeats the lookup with getCache. If
        // the file was removed or unreadable by then, the network call runs synchronously on the
        // executor thread.
        if (cacheManager.contains(requestUrl)) {
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    CacheItem cacheItem = cacheManager.getCache(requestUrl);
                    if (cacheItem == null) {
                        delegate.syncExecute(false, isCache);
                    } else {
                        byte[] bytes = cacheItem.getData();
                        delegate.getIResponseHandler().sendSuccessMessage(200,
                                delegate.getRequest(), bytes, requestUrl, true, false);
                    }
                }
            });
        } else {
            delegate.asyncExecute(isCache);
        }
    }

    private CacheItem getCacheItem() {
        CacheManager cacheManager = CacheManager.getInstance();
        String requestUrl = delegate.getRequestUrl();
        if (cacheManager.contains(requestUrl)) {
            return cacheManager.getCache(requestUrl);
        }
        return null;
    }

    @Override
    public IResponseHandler getIResponseHandler() {
        return delegate.getIResponseHandler();
    }

    @Override
    public String getRequestUrl() {
        return delegate.getRequestUrl();
    }

    @Override
    public Request getRequest() {
        return delegate.getRequest();
    }
}
