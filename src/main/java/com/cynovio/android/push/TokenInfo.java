package com.cynovio.android.push;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A push token as the push server holds it.
 */
public class TokenInfo {
    private final String token;
    private final String pushType;

    /**
     * @param tokenObject the server's "token" object
     * @throws JSONException if the object lacks "token" or "pushType"
     */
    public TokenInfo(JSONObject tokenObject) throws JSONException {
        // Both keys are required, and a missing one throws before any field is set.
        token = tokenObject.getString("token");
        // getString turns a non-string value, such as a number, into its text form.
        pushType = tokenObject.getString("pushType");
    }

    public String getToken() {
        return token;
    }

    public String getPushType() {
        return pushType;
    }
}
