/*
 * An Exception that also carries a domain, an int code and string extras added after construction.
 * It can render itself as a JSON string or as a one-line text form.
 */
package com.pridalio.android.gamebase.base;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * An error of the SDK: the domain that raised it, its code, a message and the extra values that
 * go with it.
 */
public class GamebaseException extends Exception {
    private final String domain;
    private final int code;
    /**
     * putExtra adds to this map after construction, and putting the same key again replaces the
     * earlier value.
     */
    private final Map<String, String> extras = new HashMap<>();

    public GamebaseException(String domain, int code, String message) {
        this(domain, code, message, null);
    }

    public GamebaseException(String domain, int code, String message, Throwable cause) {
        super(message, cause);
        this.domain = domain;
        this.code = code;
    }

    public String getDomain() {
        return domain;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns this, so a call can be chained onto the factory that made the exception.
     */
    public GamebaseException putExtra(String key, String value) {
        extras.put(key, value);
        return this;
    }

    /**
     * Null when the key was never put.
     */
    public String getExtra(String key) {
        return extras.get(key);
    }

    public String toJsonString() {
        try {
            JSONObject json = new JSONObject()
                    .put("domain", domain)
                    .put("code", code)
                    .put("message", getMessage())
                    .put("extras", new JSONObject(extras));
            // The cause goes in only as its toString() text under "error", and without a cause
            // that key is absent.
            if (getCause() != null) {
                json.put("error", getCause().toString());
            }
            return json.toString();
        } catch (JSONException e) {
            return toString();
        }
    }

    @Override
    public String toString() {
        // For example, domain "d" and code 4 give GamebaseException{domain='d', code=4,
        // message='Gamebase error 4'}.
        return "GamebaseException{domain='" + domain + "', code=" + code + ", message='" + getMessage() + "'"
                + (getCause() != null ? ", cause=" + getCause() : "") + "}";
    }
}
