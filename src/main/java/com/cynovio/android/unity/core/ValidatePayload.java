package com.cynovio.android.unity.core;

import org.json.JSONObject;

public final class ValidatePayload {

    private ValidatePayload() {
    }

    /** True when the payload holds every named key with a value other than null. */
    public static boolean hasParameters(JSONObject payload, String... keys) {
        for (String key : keys) {
            if (!payload.has(key) || payload.isNull(key)) {
                return false;
            }
        }
        return true;
    }
}
