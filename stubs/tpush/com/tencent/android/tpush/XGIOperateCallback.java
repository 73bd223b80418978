/*
 * Stand-in for the push service's SDK, which no registry serves (see README.md).
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
