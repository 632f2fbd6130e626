/*
 * An HTTP request that HttpClient.execute reads. Builder collects the method, url, headers and
 * body, and build() hands them to the private constructor. No field is checked.
 */
package com.cynovio.android.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class DefaultHttpRequest implements HttpRequest {
    private final String method;
    private final String url;
    private final Map<String, String> headers;
    private final String body;

    private DefaultHttpRequest(Builder builder) {
        method = builder.method;
        url = builder.url;
        // The request keeps the builder's own header map. Headers added to the same builder after
        // build() therefore also appear in requests already built from it.
        headers = builder.headers;
        body = builder.body;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public String getBody() {
        return body;
    }

    public static class Builder {
        /**
         * LinkedHashMap keeps headers in the order added, which is the order HttpClient sets them.
         * Adding a name again replaces its value.
         */
        private final Map<String, String> headers = new LinkedHashMap<>();
        /**
         * The method defaults to GET. The url and body stay null unless set, and HttpClient sends
         * no body when the body is null.
         */
        private String method = "GET";
        private String url;
        private String body;

        /**
         * Private, so newBuilder is the only way to get a builder.
         */
        private Builder() {
        }

        public Builder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder setMethod(String method) {
            this.method = method;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public HttpRequest build() {
            return new DefaultHttpRequest(this);
        }
    }
}
