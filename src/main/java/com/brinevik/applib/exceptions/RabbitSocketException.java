/*
 * Wraps a SocketTimeoutException from a request; its message resource is socket_exception_error,
 * the same one OtherException uses.
 */
package com.brinevik.applib.exceptions;

import com.brinevik.applib.R;

/**
 * Socket连接异常,类似于SocketTimeoutException
 */
public class RabbitSocketException extends RabbitException {
    private static final long serialVersionUID = -5755141751562443184L;

    public RabbitSocketException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public int getMessageResId() {
        return R.string.socket_exception_error;
    }
}
