/*
 * Wraps a failure to convert response bytes to text and maps it to the string resource for an
 * unsupported encoding.
 */
package com.melvitix.app.exceptions;

import com.brinevik.applib.exceptions.RabbitException;
import com.melvitix.app.R;

/**
 * 数据转换错误
 */
public class ConvertException extends RabbitException {
    public ConvertException(Throwable throwable){
        super(throwable);
    }

    /**
     * 重写 getMessageResId 方法，返回异常错误信息资源路径ID
     */
    @Override
    public int getMessageResId() {
        return R.string.unsupportedEncodingException;
    }
}
