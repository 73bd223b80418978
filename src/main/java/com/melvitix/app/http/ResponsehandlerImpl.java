/*
 * Adapts the library's HttpResponseHandler callbacks to a ResponseListener. onDataConvert decodes
 * the body as UTF-8 and parses it into a ResponseData envelope. A non-zero status throws a
 * ResponseException carrying that status; otherwise the envelope and its data string go to the
 * listener, whose return value becomes the converted result. onSuccess and onFailure forward to
 * the listener with a RequestMode read from the request tag, and HttpExceptionUtils first maps
 * failures to a RabbitException. Every method checks for a null listener before calling it.
 */
package com.melvitix.app.http;

import com.brinevik.applib.exceptions.HttpExceptionUtils;
import com.brinevik.applib.exceptions.RabbitException;
import com.brinevik.applib.http.HttpResponseHandler;
import com.brinevik.applib.utils.JsonUtils;
import com.brinevik.applib.utils.RLog;
import com.squareup.okhttp.Request;
import com.melvitix.app.exceptions.ConvertException;
import com.melvitix.app.exceptions.ResponseException;
import com.melvitix.app.model.ResponseData;

import java.io.UnsupportedEncodingException;

/**
 * 请求相应处理
 */
public class ResponsehandlerImpl extends HttpResponseHandler {
    private ResponseListener responseListener;

    public ResponsehandlerImpl(ResponseListener responseListener){
        this.responseListener = responseListener;
    }

    @Override
    public void onSuccess(int statusCode, String url, Request request, Object object) {
        if (responseListener != null) {
            responseListener.onSuccess(getRequestMode(request.tag()), url, request, object);
        }
    }

    @Override
    public Object onDataConvert(int statusCode, String url, Request request, byte[] responseBytes) throws RuntimeException {
        RLog.d("url:" + url);
        String strResult = null;
        try {
            strResult = new String(responseBytes, "UTF-8");
        }catch (UnsupportedEncodingException ex){
            RLog.e("error:",ex);
            // Wrapped so the failure carries the encoding-error message resource.
            throw new ConvertException(ex);
        }
        RLog.d("result:" + strResult);
        ResponseData responseData = JsonUtils.getObject(strResult, ResponseData.class);
        int result = responseData.getStatus();
        // Zero is the only success status. For example, a status of 3 throws with code 3 and the
        // server's message, and the listener's onDataConvert is never called.
        if (result != 0) {
            //返回的数据是错误的数据

            ResponseException responseException = new ResponseException(responseData.getMessage());
            responseException.setStatusCode(result);
            throw responseException;
        }
        String jsonData = responseData.getData();
        RLog.d("jsonData:" + jsonData);
        if(responseListener != null){
            return responseListener.onDataConvert(url,request,responseData,jsonData);
        }
        return null;
    }

    @Override
    public void onFailure(int statusCode, String url, Request request, Throwable throwable) {
        RabbitException exceptions = HttpExceptionUtils.getExceptions(statusCode, throwable);
        if (responseListener != null) {
            responseListener.onFailure(getRequestMode(request.tag()), url, request, exceptions);
        }
    }


    /**
     * A request tagged with a RequestMode keeps it, so REFRESH stays REFRESH; any other tag,
     * including null, becomes OTHER.
     */
    protected RequestMode getRequestMode(Object tag){
         if(tag instanceof RequestMode){
             return (RequestMode) tag;
         }
        return RequestMode.OTHER;
    }

}
