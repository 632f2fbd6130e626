package com.pridalio.android.gamebase.websocket;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.socket.GamebaseWebSocket2;

public interface ResponseCallback {
    /**
     * On failure the message is null and the exception is set. On a reply the message is set and
     * the exception is null.
     */
    void onResponse(GamebaseWebSocket2 socket, WebSocketMessage webSocketMessage, GamebaseException e);
}
