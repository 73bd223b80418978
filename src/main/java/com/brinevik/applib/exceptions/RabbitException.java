package com.brinevik.applib.exceptions;

/**
 * Base of the library's unchecked exceptions. getMessageResId gives the string shown to the user,
 * or DEFAULT_RES_ID when getMessage() should be shown instead.
 */
public abstract class RabbitException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    /**
     * No string resource: the exception's own message is shown.
     */
    public static final int DEFAULT_RES_ID = -1;
    private int statusCode;
    private Throwable throwable;

    public RabbitException(Throwable throwable) {
        super(throwable);
        this.throwable = throwable;
    }

    public RabbitException(String message) {
        super(message);
    }

    public abstract int getMessageResId();

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * The wrapped cause; null when built from a message.
     */
    public Throwable getThrowable() {
        return throwable;
    }
}
