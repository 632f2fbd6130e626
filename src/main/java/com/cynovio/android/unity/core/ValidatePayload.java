package com.cynovio.android.unity.core;

import org.json.JSONObject;

public final class ValidatePayload {

    private ValidatePayload() {
    }

    /** True when the payload holds the key with a value other than null. */
    public static boolean hasParameters(JSONObject payload, String key) {
        // isNull is true both for a missing key and for JSON null. The payload itself must not be
        // null.
        return !payload.isNull(key);
    }
}
