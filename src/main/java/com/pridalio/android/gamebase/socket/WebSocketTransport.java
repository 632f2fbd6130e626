package com.pridalio.android.gamebase.socket;

/**
 * One WebSocket transport: it opens a connection to a URL, sends text frames and tells its
 * listener what happens on the connection.
 */
public interface WebSocketTransport {
    /**
     * The timeout bounds the connection attempt. The outcome comes through the listener from
     * setListener, not from a return value.
     */
    void connect(String url, long connectTimeoutMillis);

    void disconnect();

    void send(String text);

    boolean isConnected();

    String getUrl();

    String getName();

    void setListener(GamebaseWebSocketListener listener);

    interface GamebaseWebSocketListener {
        void onConnected(WebSocketTransport socket);

        void onMessage(WebSocketTransport socket, String text);

        void onDisconnected(WebSocketTransport socket, int code, String reason);

        void onError(WebSocketTransport socket, Exception e);
    }
}
