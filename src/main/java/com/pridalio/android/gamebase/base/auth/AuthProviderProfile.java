package com.pridalio.android.gamebase.base.auth;

import java.util.HashMap;

/**
 * The IdP's profile of the signed-in user, as the IdP's own keys and values; the user id is under
 * "id".
 */
public class AuthProviderProfile extends HashMap<String, Object> {
    public String getUserId() {
        // Null when "id" is absent; a non-String value under "id" throws ClassCastException.
        return (String) get("id");
    }

    public void setUserId(String userId) {
        put("id", userId);
    }
}
