/*
 * Wraps the Apache client's ConnectTimeoutException from a request; its message resource is
 * http_exception_error.
 */
package com.brinevik.applib.exceptions;

import com.brinevik.applib.R;

/**
 * http连接异常,类似于ConnectTimeoutException
 */
public class RabbitHttpException extends RabbitException {
    private static final long serialVersionUID = -5755141751562443184L;

    public RabbitHttpException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public int getMessageResId() {
        return R.string.http_exception_error;
    }
}
