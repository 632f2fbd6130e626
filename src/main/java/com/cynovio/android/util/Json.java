package com.cynovio.android.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object to show in logs.
 */
public class Json {
    /**
     * Four spaces for each nesting level.
     */
    private static final int INDENT_SPACES = 4;

    private final JSONObject jsonObject;

    public Json(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /**
     * @return the object as indented JSON text, or on one line if it can't be indented
     */
    public String toJsonPrettyString() {
        try {
            // toString(int) declares JSONException; the one-line form is the fallback.
            return jsonObject.toString(INDENT_SPACES);
        } catch (JSONException e) {
            return jsonObject.toString();
        }
    }
}
