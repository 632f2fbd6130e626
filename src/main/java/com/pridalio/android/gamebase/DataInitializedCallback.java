package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.socket.WebSocketTransport;

/**
 * The end of GamebaseWebSocket.start(): the connected socket, or the error of the connect.
 */
public interface DataInitializedCallback {
    /**
     * When connect() was never called, the socket is null and the exception is set.
     */
    void onDataInitialized(WebSocketTransport socket, GamebaseException exception);
}
