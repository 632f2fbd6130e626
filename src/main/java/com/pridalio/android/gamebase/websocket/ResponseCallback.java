/*
 * Receives the outcome of one WebSocket request: either the reply message or an error.
 */
package com.pridalio.android.gamebase.websocket;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.socket.WebSocketTransport;

public interface ResponseCallback {
    void onResponse(WebSocketTransport socket, WebSocketMessage webSocketMessage, GamebaseException e);
}
