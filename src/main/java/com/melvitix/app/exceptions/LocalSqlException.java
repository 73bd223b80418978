/*
 * Wraps a failed local database operation and maps it to the string resource that reports the
 * failure.
 */
package com.melvitix.app.exceptions;

import com.brinevik.applib.exceptions.RabbitException;
import com.melvitix.app.R;

/**
 * 本地 数据库 操作错误
 */
public class LocalSqlException extends RabbitException {
    public LocalSqlException(Throwable throwable){
        super(throwable);
    }

    /**
     * 重写 getMessageResId 方法，返回异常错误信息资源路径ID
     */
    @Override
    public int getMessageResId() {
        return R.string.database_operator_fail;
    }
}
