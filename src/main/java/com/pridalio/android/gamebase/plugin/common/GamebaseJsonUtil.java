/*
 * Static JSON helpers for the plugin layer: pretty-printing through Gson, lenient string reads
 * from org.json objects, and a Gson field-naming rule for m-prefixed fields.
 */
package com.pridalio.android.gamebase.plugin.common;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;

import org.json.JSONException;
import org.json.JSONObject;

public class GamebaseJsonUtil {
    private static final String domain = GamebasePluginUtil.makeDomain("GamebaseJsonUtil");
    private static final String prefix = GamebasePluginUtil.makePrefix("GamebaseJsonUtil");

    public static final String DEFAULT_JSON_RETURN = "";

    public static String toPrettyJsonString(Object obj) {
        return new GsonBuilder().setPrettyPrinting().create().toJson(obj);
    }

    /**
     * Parses with org.json first to reject invalid text, which is logged at debug level and yields
     * null instead of an exception.
     */
    public static String toPrettyJsonString(String jsonString) {
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(jsonString);
        } catch (JSONException e) {
            Logger.d(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, String.format("toPrettyJsonString JSONException : %s", e.getMessage())));
            jsonObj = null;
        }

        if (jsonObj == null) {
            return null;
        }

        // Hands Gson's own tree of the text to the Object overload, so the JSON itself is
        // pretty-printed, not the JSONObject's fields.
        return toPrettyJsonString(JsonParser.parseString(jsonString));
    }

    /**
     * Returns "" for a null object or key, a missing key or a JSON null. isNull is true for both a
     * missing key and JSON null, so either sends a log report the first time that key is seen. The
     * optString_key_ flag persisted through PreferencesUtil stops repeats, even across app runs.
     */
    public static String optString(JSONObject jsonObj, String key) {
        if (jsonObj == null) return DEFAULT_JSON_RETURN;
        if (key == null) return DEFAULT_JSON_RETURN;

        if (jsonObj.isNull(key)) {
            String sendLogBundleKey = String.format("optString_key_%s", key);
            boolean alreadySendLog = PreferencesUtil.getBoolean(sendLogBundleKey, false);

            if (!alreadySendLog) {
                GamebaseEngine.sendLogReport(GamebasePluginUtil.makeMessage(prefix, String.format("optString isNull. key: %s, jsonObj: %s", key, jsonObj)));
                PreferencesUtil.putBoolean(sendLogBundleKey, true);
            }
        }

        return jsonObj.optString(key, DEFAULT_JSON_RETURN);
    }

    /**
     * Maps names such as mUserId to userId by dropping the leading m and lower-casing the next
     * character; names not starting with m pass through unchanged.
     */
    public static FieldNamingStrategy JAVA_BUILDER_PATTERN_FILED_NAMING_STRATEGY
            = f -> f.getName().startsWith("m")
                ? f.getName().substring(1, 2).toLowerCase() + f.getName().substring(2)
                : f.getName();
}
