package com.pridalio.android.gamebase.websocket;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.socket.WebSocketTransport;

public interface WebSocketEventHandler {
    /**
     * GamebaseWebSocket2가 연결되었을 때 호출된다.
     *
     * @param socket 연결된 WebSocketTransport 객체
     */
    void onConnected(WebSocketTransport socket);

    /**
     * @param error error 객체
     * @param retryCount 재시도 횟수
     */
    void onError(GamebaseException error, int retryCount);
}
