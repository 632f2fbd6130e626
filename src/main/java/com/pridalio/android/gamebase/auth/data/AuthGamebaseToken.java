package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The Gamebase access token of the logged-in user, the "token" object of a login reply. It is kept
 * in preferences as JSON, so a new process can log in again with it.
 */
public class AuthGamebaseToken extends ValueObject {
    /**
     * No setter: the value comes only from the parsed reply.
     */
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
