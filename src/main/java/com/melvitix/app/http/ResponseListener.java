/*
 * Receives the outcome of an HTTP request from ResponsehandlerImpl: the request mode taken from
 * the tag, plus either the success result, a mapped exception, or the data string to convert.
 */
package com.melvitix.app.http;

import com.brinevik.applib.exceptions.RabbitException;
import com.squareup.okhttp.Request;
import com.melvitix.app.model.ResponseData;

/**
 * 文件描述: 响应监听处理
 */
public interface ResponseListener {
    void onSuccess(RequestMode requestMode, String url, Request request, Object object);

    void onFailure(RequestMode requestMode, String url, Request request, RabbitException exceptions);

    Object onDataConvert(String url,Request request,ResponseData responseData,String jsonData)throws RuntimeException;
}
