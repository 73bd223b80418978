/*
 * Catch-all wrapper for errors that match no other mapping; it reuses the socket_exception_error
 * message resource.
 */
package com.brinevik.applib.exceptions;

import com.brinevik.applib.R;

/**
 * 其他异常
 */
public class OtherException extends RabbitException {
    private static final long serialVersionUID = -5755141751562443184L;

    public OtherException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public int getMessageResId() {
        return R.string.socket_exception_error;
    }
}
