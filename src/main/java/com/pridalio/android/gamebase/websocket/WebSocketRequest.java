/*
 * Holds one WebSocket API call: fixed identifiers, a random transaction id, and optional
 * parameter, header and payload maps that WebSocketClient.sendRequest turns into its JSON
 * envelope.
 */
package com.pridalio.android.gamebase.websocket;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WebSocketRequest {

    private final String productId;
    private final String apiId;
    private final String version;
    private final String appId;
    private Map<String, Object> parameters;
    private Map<String, Object> headers;
    private Map<String, Object> payload;
    private String transactionId;
    private int timeout;

    public WebSocketRequest(String productId, String apiId, String version, String appId, String accessToken, int timeout) {

        // A fresh random UUID for each request. The client uses it both as a header value and as
        // the key that matches the reply.
        this.transactionId = UUID.randomUUID().toString();

        this.productId = productId;
        this.apiId = apiId;
        this.version = version;
        this.appId = appId;
        this.timeout = timeout;

        // A null or empty token adds no header, so headers stays null until something else is put.
        if (TextUtils.isEmpty(accessToken) == false) {
            putHeader("X-TCGB-Access-Token", accessToken);
        }
    }

    public String getProductId() {
        return productId;
    }

    public String getApiId() {
        return apiId;
    }

    public String getVersion() {
        return version;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * All three maps are created lazily on the first put, so their getters return null until then.
     * The getters hand out the live maps, not copies.
     */
    public Map<String, Object> getParameters() {
        return parameters;
    }

    public Map<String, Object> getHeaders() {
        return headers;
    }

    public Map<String, Object> getPayload() {
        return payload;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * Putting a key that is already present overwrites its earlier value.
     */
    public final void putParameter(String key, Object value) {
        if (parameters == null) {
            parameters = new HashMap<String, Object>();
        }
        parameters.put(key, value);
    }

    public void putHeader(String key, Object value) {
        if (headers == null) {
            headers = new HashMap<String, Object>();
        }
        headers.put(key, value);
    }

    public final void putPayload(String key, Object value) {
        if (payload == null) {
            payload = new HashMap<String, Object>();
        }
        payload.put(key, value);
    }
}
