package com.cynovio.android.push;

import com.cynovio.android.push.api.ApiResponse;
import com.cynovio.android.push.api.ResultCode;

/**
 * A failed push API call, with its {@link ResultCode}.
 */
public class CynoVioPushException extends Exception {
    /**
     * A result code, either the one passed in or the failing reply's.
     */
    private final int code;

    public CynoVioPushException(int code, String message) {
        super(message);
        this.code = code;
    }

    public CynoVioPushException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    /**
     * The server's (or the reply's parse or HTTP) failure.
     */
    public CynoVioPushException(ApiResponse response) {
        // Both the message and the cause come from the reply, so getCause() is null whenever the
        // reply has no cause.
        super(response.getResultMessage(), response.getCause());
        this.code = response.getResultCode();
    }

    public int getCode() {
        return code;
    }
}
