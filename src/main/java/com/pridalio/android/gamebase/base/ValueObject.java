package com.pridalio.android.gamebase.base;

import com.google.gson.Gson;

/**
 * A data object that is read from and written to JSON by its fields.
 */
public class ValueObject {
    /**
     * One Gson is shared by all subclasses; Gson is thread-safe for fromJson and toJson.
     */
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    public String toJsonString() {
        // Serializes the fields of the runtime subclass, not just ValueObject's.
        return GSON.toJson(this);
    }
}
