package com.pridalio.android.gamebase;

import android.content.Context;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;
import com.pridalio.android.gamebase.websocket.ResponseCallback;
import com.pridalio.android.gamebase.websocket.WebSocketClient;
import com.pridalio.android.gamebase.websocket.WebSocketMessage;

import java.util.List;

/**
 * The one gateway connection that the SDK's modules share. connect() sets up the client for the
 * server URLs; the socket opens on the first request, on the first URL that resolves.
 */
public class GamebaseWebSocket {
    private static final String TAG = "GamebaseWebSocket";
    private static final String DOMAIN = "com.pridalio.android.gamebase.GamebaseWebSocket";
    private static final GamebaseWebSocket instance = new GamebaseWebSocket();

    /**
     * Volatile. The methods read it once into a local, so a concurrent connect() cannot swap it in
     * the middle of a call.
     */
    private volatile WebSocketClient client;
    private volatile GamebaseInternalReport internalReport;

    public static GamebaseWebSocket getInstance() {
        return instance;
    }

    /**
     * A client from an earlier call is disconnected and replaced.
     */
    public GamebaseException connect(Context context, List<String> urls) {
        // The error is returned, not thrown. An empty list leaves the current client as it was.
        if (urls == null || urls.isEmpty()) {
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "The server url list is empty.");
        }
        if (client != null) {
            // The old client is disconnected first, so it does not stay connected beside the new
            // one.
            client.disconnect(null);
        }
        // Building the client opens no socket; start() or the first request does.
        client = new WebSocketClient.Builder(context.getApplicationContext()).setUrls(urls).build();
        return null;
    }

    /**
     * The report a failed start() is recorded in, until the run's own report replaces it.
     */
    public void setReport(GamebaseInternalReport report) {
        this.internalReport = report;
    }

    /**
     * Writes the same field as setReport(); whichever is called last is used.
     */
    public void setInternalReport(GamebaseInternalReport internalReport) {
        this.internalReport = internalReport;
    }

    /**
     * Opens the socket on the first URL that resolves; the callback gets the socket, or the error
     * when no URL could be connected.
     */
    public void start(final DataInitializedCallback callback) {
        WebSocketClient current = client;
        if (current == null) {
            callback.onDataInitialized(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 1, "connect() has not been called."));
            return;
        }
        current.connect((socket, e) -> {
            // The report is read when the connect ends, not when start() was called, so a report
            // set in the meantime gets the error.
            GamebaseInternalReport report = internalReport;
            if (e != null && report != null) {
                report.reportFunc("GamebaseWebSocket.start()", "The connection failed", e);
            }
            // Runs on success and failure alike, after any report.
            callback.onDataInitialized(socket, e);
        });
    }

    /**
     * The client takes the request parameter check lists of the launching info.
     */
    public void applyLaunchingInfo(LaunchingInfo launchingInfo) {
        WebSocketClient current = client;
        if (current != null) {
            current.applyLaunchingInfo(launchingInfo);
        }
    }

    public void request(WebSocketRequest request, ResponseCallback callback) {
        WebSocketClient current = client;
        if (current == null) {
            // Without a client, the callback is answered at once on the calling thread, with no
            // request or message.
            callback.onResponse(null, null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 1, "connect() has not been called."));
            return;
        }
        current.sendRequest(request, callback);
    }

    /**
     * Closes the socket and opens it again, walking the URL list from the first entry.
     */
    public void reconnect() {
        final WebSocketClient current = client;
        if (current == null) {
            return;
        }
        // Works on the client read at the start, even if connect() replaces it in the meantime.
        // The close error is ignored, and the new connection's result is only logged.
        current.disconnect(closeError -> current.connect((socket, e) ->
                Logger.d(TAG, "reconnect(" + current.getUrl() + ") " + (e == null ? "connected" : "failed: " + e))));
    }

    public void onServerPush(WebSocketMessage message) {
        Logger.i(TAG, "Server push: " + message);
    }
}
