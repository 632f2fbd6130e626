// Stand-in for the billing SDK's result of a store call: a code (SUCCESS or a failure), a message and a cause.
package com.cynovio.android.iap;

public class IapResult {
    public static final int SUCCESS = 0;
    public static final int ERROR = -2;
    public static final int ITEM_UNAVAILABLE = 4;
    public static final int PURCHASE_FAILED = 5;

    private final int code;
    private final String message;
    private final Throwable cause;

    public IapResult(int code, String message) {
        this(code, message, null);
    }

    public IapResult(int code, String message, Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getCause() {
        return cause;
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }
}
