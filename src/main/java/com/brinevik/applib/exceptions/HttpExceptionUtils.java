/*
 * Turns a throwable from an HTTP call into a RabbitException subtype. The subtype is chosen first
 * by the throwable's class and, when no class matches, by the status code. Every new wrapper
 * carries the status code. An error that is already a RabbitException is returned as it is,
 * without the status code being set.
 */
package com.brinevik.applib.exceptions;

import com.brinevik.applib.utils.RLog;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * http异常工具
 */
public class HttpExceptionUtils {

    /**
     * 转换成RabbitException
     *
     * @param statusCode 状态码
     * @param error      throwable
     * @return RabbitException
     */
    public static RabbitException getExceptions(int statusCode, Throwable error) {
        RabbitException exception;
        if (error instanceof RabbitException) {
            exception = (RabbitException) error;
        } else if (error instanceof UnknownHostException || error instanceof ConnectException) {
            exception = new NetWorkConnectException(error);
            exception.setStatusCode(statusCode);
        } else if (error instanceof ConnectTimeoutException) {
            exception = new RabbitHttpException(error);
            exception.setStatusCode(statusCode);
        } else if (error instanceof SocketTimeoutException) {
            exception = new RabbitSocketException(error);
            exception.setStatusCode(statusCode);
        } else {
            // The 404 check comes before the type checks, so an IOException or
            // NullPointerException with status 404 becomes NotFoundException.
            if (statusCode == 404) {
                exception = new NotFoundException(error);
                exception.setStatusCode(statusCode);
            } else if (error instanceof IOException) {
                exception = new HttpIOException(error);
                exception.setStatusCode(statusCode);
            } else if (error instanceof NullPointerException) {
                exception = new DataNullPointerException(error);
                exception.setStatusCode(statusCode);
            } else {
                // Only this fallback branch logs the error before wrapping it.
                RLog.d("OtherException:" + error.toString());
                exception = new OtherException(error);
                exception.setStatusCode(statusCode);
            }
        }
        return exception;
    }
}
