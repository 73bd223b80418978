/*
 * Wraps an I/O failure while reading server data; HttpExceptionUtils maps IOExceptions here, and
 * its message resource is io_exception_error.
 */
package com.brinevik.applib.exceptions;

import com.brinevik.applib.R;

/**
 * IO异常，读取服务端数据异常
 */
public class HttpIOException extends RabbitException {
    private static final long serialVersionUID = -5755141751562443184L;

    public HttpIOException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public int getMessageResId() {
        return R.string.io_exception_error;
    }
}
