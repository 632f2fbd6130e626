package com.cynovio.android.push.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A push token to register with the push server.
 */
public class RegisterRequest {
    private final String token;
    private final String pushType;

    public RegisterRequest(String token, String pushType) {
        this.token = token;
        this.pushType = pushType;
    }

    public String getToken() {
        return token;
    }

    public String getPushType() {
        return pushType;
    }

    /**
     * @return the registration body, or null if it can't be made
     */
    public JSONObject getJsonBody() {
        try {
            // put with a null value removes the key, so a null token or push type is left out of
            // the body rather than written as JSON null.
            return new JSONObject()
                    .put("token", token)
                    .put("pushType", pushType);
        } catch (JSONException e) {
            // put fails only for a null name or a non-finite number, and neither occurs here.
            return null;
        }
    }

    @Override
    public String toString() {
        return "RegisterRequest{token=" + token + ", pushType=" + pushType + "}";
    }
}
