/*
 * Holds the token and push type for a token query, stored as given. toString prints both values,
 * including the full token.
 */
package com.cynovio.android.push.api;

public class QueryRequest {
    private final String token;
    private final String pushType;

    public QueryRequest(String token, String pushType) {
        this.token = token;
        this.pushType = pushType;
    }

    public String getToken() {
        return token;
    }

    public String getPushType() {
        return pushType;
    }

    @Override
    public String toString() {
        return "QueryRequest{token=" + token + ", pushType=" + pushType + "}";
    }
}
