package com.cynovio.android.push.util;

import com.cynovio.android.http.HttpResponse;

public final class ToStringUtils {
    private ToStringUtils() {
    }

    /**
     * @return the reply's status code and message, e.g. "HTTP error 404 (Not Found)"
     */
    public static String httpErrorMessage(HttpResponse response) {
        // A null message prints as "null", for example "HTTP error 500 (null)".
        return "HTTP error " + response.getCode() + " (" + response.getMessage() + ")";
    }
}
