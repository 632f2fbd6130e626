/*
 * Adapts an OkHttp WebSocket to WebSocketTransport: connect() builds a new client and opens the
 * socket, and the inner SocketListener turns OkHttp callbacks into calls on the single
 * GamebaseWebSocketListener while keeping the connected flag up to date. Events that arrive while
 * no listener is set are dropped, and binary frames are always ignored.
 */
package com.pridalio.android.gamebase.websocket;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.socket.WebSocketTransport;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

class OkHttpWebSocket implements WebSocketTransport {
    private static final String TAG = "OkHttpWebSocket";
    /**
     * 1000 is the WebSocket close code for a normal closure; disconnect() sends it.
     */
    private static final int NORMAL_CLOSURE_STATUS = 1000;
    private String url;
    private WebSocket socket;
    /**
     * Read and write timeouts are fixed at 20000 ms (20 s); only the connect timeout comes from
     * connect.
     */
    private long readTimeoutMillis = 20000;
    private long writeTimeoutMillis = 20000;
    private GamebaseWebSocketListener listener;
    /**
     * Set false at each connect, true in onOpen, and false again in onClosed or onFailure;
     * disconnect() leaves it unchanged until onClosed arrives.
     */
    private boolean connected;

    @Override
    public void disconnect() {
        Logger.d(TAG, "disconnect()");
        // Close is only requested here; the socket field is kept, the listener hears about it
        // later through onClosed, and any exception from close is swallowed.
        if (socket != null) {
            try {
                socket.close(NORMAL_CLOSURE_STATUS, "Goodbye!");
            } catch (Exception e) {
                // ignore
            }
        }
    }

    @Override
    public void send(String text) {
        Logger.d(TAG, "send()");
        // Throws if called before connect, because socket is still null then.
        socket.send(text);
    }

    @Override
    public void connect(String url, long connectTimeoutMillis) {
        Logger.d(TAG, "connect()");
        this.url = url;
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(connectTimeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeoutMillis, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeoutMillis, TimeUnit.MILLISECONDS)
                .build();

        Request request = new Request.Builder().url(url).build();
        SocketListener socketListener = new SocketListener();
        // Cleared before the new socket is created so a flag left from an earlier connection
        // cannot report this one as open.
        connected = false;
        socket = client.newWebSocket(request, socketListener);
        // The client is built for this connect only and never reused; shutting down its dispatcher
        // executor lets the already queued open finish and then lets the threads end.
        client.dispatcher().executorService().shutdown();
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void setListener(GamebaseWebSocketListener listener) {
        this.listener = listener;
    }

    @Override
    public String getName() {
        return TAG;
    }

    /**
     * Runs on OkHttp's callback threads; each method reads the listener field at the moment the
     * event arrives.
     */
    private class SocketListener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            Logger.d(TAG, "onOpen(): " + webSocket);
            connected = true;

            if (listener != null) {
                listener.onConnected(OkHttpWebSocket.this);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            Logger.d(TAG, "onMessage()");
            if (listener != null) {
                listener.onMessage(OkHttpWebSocket.this, text);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            Logger.d(TAG, "onClosing");
            // A close started by the peer is answered with code 1000, which leads on to onClosed
            // and the onDisconnected report.
            disconnect();
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            Logger.d(TAG, "onClosed()");
            connected = false;

            if (listener != null) {
                listener.onDisconnected(OkHttpWebSocket.this, code, reason);
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            String message = t.getMessage();
            Logger.d(TAG, "onFailure(" + message + "), response: " + response);
            t.printStackTrace();
            connected = false;
            if (listener != null) {
                // onError takes an Exception, so a Throwable that is not one, such as an Error, is
                // wrapped in a new Exception that carries only its message.
                listener.onError(OkHttpWebSocket.this, (t instanceof Exception) ? ((Exception)t) : new Exception(message));
            }
        }
    }
}
