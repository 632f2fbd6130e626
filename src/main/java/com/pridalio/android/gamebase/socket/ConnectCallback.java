package com.pridalio.android.gamebase.socket;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * The result of a connect: the exception is null once the socket is connected.
 */
public interface ConnectCallback {
    /**
     * Check e before using socket: a non-null e means the connect failed.
     */
    void onResult(WebSocketTransport socket, GamebaseException e);
}
