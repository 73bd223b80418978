/*
 * Marks a failure to reach the network, mapped from UnknownHostException or ConnectException; its
 * message resource is network_not_connected.
 */
package com.brinevik.applib.exceptions;

import com.brinevik.applib.R;

/**
 * 未联网异常
 */
public class NetWorkConnectException extends RabbitException {
    private static final long serialVersionUID = -3124227330185293318L;
    public NetWorkConnectException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public int getMessageResId() {
        return R.string.network_not_connected;
    }
}
