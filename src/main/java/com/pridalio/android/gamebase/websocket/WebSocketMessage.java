package com.pridalio.android.gamebase.websocket;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One frame from the gateway server. Its "header" object carries the transaction id of the
 * request it answers, the server-push flag and the result (isSuccessful, resultCode,
 * resultMessage); the other top-level fields are what the request asked for.
 */
public class WebSocketMessage {
    private final String text;
    private final JSONObject body;
    private final JSONObject header;

    /**
     * Throws JSONException when the text is not a JSON object or has no "header" object, so every
     * instance has a header.
     */
    public WebSocketMessage(String text) throws JSONException {
        this.text = text;
        this.body = new JSONObject(text);
        this.header = body.getJSONObject("header");
    }

    /**
     * The whole frame; callers read their own fields from it.
     */
    public JSONObject getBody() {
        return body;
    }

    /**
     * A missing code reads as 0. A missing flag, here and below, reads as false.
     */
    public int getResultCode() {
        return header.optInt("resultCode");
    }

    public boolean isServerPush() {
        return header.optBoolean("serverPush");
    }

    /**
     * Null for a server push, which answers no request.
     */
    public String getTransactionId() {
        // isNull is true for a missing key as well as for JSON null. optString alone would turn
        // JSON null into the text "null".
        return header.isNull("transactionId") ? null : header.optString("transactionId");
    }

    public boolean isSuccess() {
        return header.optBoolean("isSuccessful");
    }

    public String getResultMessage() {
        return header.isNull("resultMessage") ? null : header.optString("resultMessage");
    }

    @Override
    public String toString() {
        return text;
    }
}
