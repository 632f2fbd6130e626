/*
 * One parsed Unity message. parse reads the uri and payload, UnityActionRegistry.dispatch stores
 * the path variables of the matching template, and the chosen action then reads all three.
 */
package com.cynovio.android.unity.core;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

/** A message from the Unity side: {"uri": "toast://...", "payload": {...}}. */
public final class CynoVioUnityRequest {

    private static final String TAG = CynoVioUnityRequest.class.getSimpleName();

    private final String uri;
    private final JSONObject payload;
    /**
     * Stays empty until dispatch sets it, so getPathVariable returns null for any name before a
     * match.
     */
    private Map<String, String> pathVariables = Collections.emptyMap();

    private CynoVioUnityRequest(String uri, JSONObject payload) {
        this.uri = uri;
        this.payload = payload;
    }

    /** A message that is not JSON gives a request with no uri, which no action matches. */
    static CynoVioUnityRequest parse(String message) {
        try {
            JSONObject json = new JSONObject(message);
            // The null fallback gives a null uri when "uri" is missing. optJSONObject gives null
            // for a missing or non-object payload, so actions must check the payload for null.
            return new CynoVioUnityRequest(json.optString("uri", null), json.optJSONObject("payload"));
        } catch (JSONException e) {
            UnityLog.w(TAG, "Invalid message: " + message);
            // CynoVioUnityUri.match returns null for a null uri, so dispatch answers
            // NOT_FOUND_ACTION. The warning is written even when debug mode is off.
            return new CynoVioUnityRequest(null, null);
        }
    }

    public String getUri() {
        return uri;
    }

    public JSONObject getPayload() {
        return payload;
    }

    public String getPathVariable(String name) {
        return pathVariables.get(name);
    }

    void setPathVariables(Map<String, String> pathVariables) {
        this.pathVariables = pathVariables;
    }
}
