package com.pridalio.android.gamebase.socket;

/**
 * One WebSocket transport: it opens a connection to a URL, sends text frames and tells its
 * listener what happens on the connection.
 */
public interface GamebaseWebSocket2 {
    void connect(String url, long connectTimeoutMillis);

    void disconnect2();

    void send(String text);

    boolean isConnected();

    String getUrl();

    String getName();

    void setListener(GamebaseWebSocketListener listener);

    interface GamebaseWebSocketListener {
        void onConnected(GamebaseWebSocket2 socket);

        void onMessage(GamebaseWebSocket2 socket, String text);

        void onDisconnected(GamebaseWebSocket2 socket, int code, String reason);

        void onError(GamebaseWebSocket2 socket, Exception e);
    }
}
