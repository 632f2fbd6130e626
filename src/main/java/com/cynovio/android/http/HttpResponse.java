package com.cynovio.android.http;

/**
 * The status and body of an HTTP reply.
 */
public class HttpResponse {
    private final int code;
    private final String message;
    /**
     * When built by HttpClient this is empty, never null, if the reply had no body.
     */
    private final String body;

    public HttpResponse(int code, String message, String body) {
        this.code = code;
        this.message = message;
        this.body = body;
    }

    /**
     * @return true for a 2xx status
     */
    public boolean isSuccessful() {
        // 1xx and 3xx codes also count as unsuccessful; for example, 304 gives false.
        return code >= 200 && code < 300;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getBody() {
        return body;
    }
}
