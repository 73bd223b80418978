/*
 * Wraps a failure to parse server data, such as XML; its message resource is xml_parser_failed.
 */
package com.brinevik.applib.exceptions;

import com.brinevik.applib.R;

/**
 * 解析异常，如服务端返回格式化xml失败等
 */
public class DataParseException extends RabbitException {
    private static final long serialVersionUID = 1L;

    public DataParseException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public int getMessageResId() {
        return R.string.xml_parser_failed;
    }
}
