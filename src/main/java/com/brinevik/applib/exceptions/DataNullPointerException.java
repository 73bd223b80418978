/*
 * Wraps a null pointer failure from data handling; its message resource is null_exception_error.
 */
package com.brinevik.applib.exceptions;

import com.brinevik.applib.R;

/**
 * 公式化数据得到的是null指针异常
 */
public class DataNullPointerException extends RabbitException {
    public DataNullPointerException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public int getMessageResId() {
        return R.string.null_exception_error;
    }
}
