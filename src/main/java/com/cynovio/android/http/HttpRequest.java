package com.cynovio.android.http;

import java.util.Map;

/**
 * An HTTP request for {@link HttpClient#execute(HttpRequest)}.
 */
public interface HttpRequest {
    String getMethod();

    String getUrl();

    /**
     * HttpClient sets each entry as a request property, so this must not return null.
     */
    Map<String, String> getHeaders();

    /**
     * @return the request body, or null to send none
     */
    String getBody();
}
