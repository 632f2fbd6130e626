/*
 * Holds the token and push type of a token to unregister, stored as given. Unlike RegisterRequest,
 * it builds no JSON body, and toString prints the full token.
 */
package com.cynovio.android.push.api;

public class UnregisterRequest {
    private final String token;
    private final String pushType;

    public UnregisterRequest(String token, String pushType) {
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
        return "UnregisterRequest{token=" + token + ", pushType=" + pushType + "}";
    }
}
