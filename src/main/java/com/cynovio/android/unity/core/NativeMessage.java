/*
 * The answer to one request. newBuilder copies the request's uri, and Builder starts from a
 * success answer with code 0 and an empty message, so callers set only what differs. toJsonString
 * produces the string that CynoVioUnityPlugin returns to Unity.
 */
package com.cynovio.android.unity.core;

import org.json.JSONException;
import org.json.JSONObject;

/** The answer to a request, sent back to the Unity side as JSON. */
public final class NativeMessage {

    /**
     * Null when the request had no uri. JSONObject.put then drops the key, so "uri" is missing
     * from the JSON.
     */
    private final String uri;
    private final boolean success;
    private final int resultCode;
    private final String resultMessage;
    /**
     * Null unless set. toJsonString then leaves "payload" out, because put with a null value
     * removes the key.
     */
    private final JSONObject payload;

    private NativeMessage(Builder builder) {
        this.uri = builder.uri;
        this.success = builder.success;
        this.resultCode = builder.resultCode;
        this.resultMessage = builder.resultMessage;
        this.payload = builder.payload;
    }

    public static Builder newBuilder(CynoVioUnityRequest request) {
        return new Builder(request.getUri());
    }

    /** {"uri", "success", "resultCode", "resultMessage"[, "payload"]} */
    public String toJsonString() {
        try {
            return new JSONObject()
                    .put("uri", uri)
                    .put("success", success)
                    .put("resultCode", resultCode)
                    .put("resultMessage", resultMessage)
                    .put("payload", payload)
                    .toString();
        } catch (JSONException e) {
            // Every name here is a non-null literal, and only a boolean and an int are put as
            // primitives, so put has no invalid name or number to reject.
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private final String uri;
        private boolean success = true;
        /**
         * With these defaults, newBuilder(request).build() is a complete success answer, which is
         * what the set-actions return after storing their value.
         */
        private int resultCode = CommonPluginResultCode.SUCCESS.getCode();
        /**
         * Empty rather than null, so a default answer still includes "resultMessage" in its JSON.
         */
        private String resultMessage = "";
        private JSONObject payload;

        private Builder(String uri) {
            this.uri = uri;
        }

        public Builder setSuccess(boolean success) {
            this.success = success;
            return this;
        }

        public Builder setResultCode(int resultCode) {
            this.resultCode = resultCode;
            return this;
        }

        public Builder setResultMessage(String resultMessage) {
            this.resultMessage = resultMessage;
            return this;
        }

        public Builder setPayload(JSONObject payload) {
            this.payload = payload;
            return this;
        }

        public NativeMessage build() {
            return new NativeMessage(this);
        }
    }
}
