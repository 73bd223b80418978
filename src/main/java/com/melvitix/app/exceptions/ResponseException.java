/*
 * Carries the server's error message, reports the library's default message resource, and returns
 * itself as its own throwable.
 */
package com.melvitix.app.exceptions;

import com.brinevik.applib.exceptions.RabbitException;

public class ResponseException extends RabbitException {

    public ResponseException(String msg){
        super(msg);
    }


    @Override
    public int getMessageResId() {
        return DEFAULT_RES_ID;
    }

    @Override
    public Throwable getThrowable() {
        return this;
    }
}
