/*
 * Turns JSON text into nested HashMaps and ArrayLists by walking the org.json objects recursively.
 * It turns maps and other values back into JSON text through JSONObject.wrap.
 */
package com.pridalio.android.gamebase.base;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Conversions between JSON text, org.json objects and plain maps and lists.
 */
public final class JsonUtil {
    /**
     * Nested objects and arrays become maps and lists; JSON null becomes null. No text (null) is a
     * JSONException, as for any text that isn't a JSON object.
     */
    public static Map<String, Object> toMap(String json) throws JSONException {
        if (json == null) {
            throw new JSONException("No JSON text");
        }
        return toMap(new JSONObject(json));
    }

    private static Map<String, Object> toMap(JSONObject jsonObject) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Each value goes through fromJson, so objects and arrays nested at any depth are
            // converted as well.
            map.put(key, fromJson(jsonObject.get(key)));
        }
        return map;
    }

    /**
     * For example, {"a":[1,{"b":null}]} becomes a map whose "a" is a list holding 1 and a map in
     * which "b" maps to null.
     */
    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        // Strings, numbers and booleans are returned as org.json parsed them. The NULL sentinel
        // becomes Java null, so callers never meet JSONObject.NULL.
        return value == JSONObject.NULL ? null : value;
    }

    public static JSONObject toJSONObject(Map<?, ?> map) throws JSONException {
        // A null map gives null instead of an exception.
        return map == null ? null : (JSONObject) JSONObject.wrap(map);
    }

    public static String toJSONString(Map<?, ?> map) throws JSONException {
        JSONObject jsonObject = toJSONObject(map);
        return jsonObject == null ? null : jsonObject.toString();
    }

    public static String toJson(Object value) {
        Object json = JSONObject.wrap(value);
        // wrap returns a String unchanged, so toJson("x") gives x without quotes. A value that
        // wrap can't represent gives null.
        return json == null ? null : json.toString();
    }
}
