/*
 * Wraps a failure that came with a 404 status; its message resource is not_found.
 */
package com.brinevik.applib.exceptions;

import com.brinevik.applib.R;

/**
 * 未找到异常
 */
public class NotFoundException extends RabbitException {
    public NotFoundException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public int getMessageResId() {
        return R.string.not_found;
    }
}
