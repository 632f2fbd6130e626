/*
 * Sends JSON requests over one reusable WebSocket and matches each reply to its caller by
 * transaction id. sendRequest sanitizes the fields, registers the callback in pendingRequests and
 * passes the JSON to sendMessage, which connects on demand through a single-thread executor before
 * sending. Each connect attempt holds a one-permit semaphore until the attempt ends, so attempts
 * never overlap, and an UnknownHostException moves on to the next URL in the list. Incoming text
 * is split into server pushes and replies. A disconnect or a failed connect fails every request
 * still pending.
 */
package com.pridalio.android.gamebase.websocket;

import android.content.Context;
import android.util.Log;

import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseInternalReportKt;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.helper.AsyncHelper;
import com.pridalio.android.gamebase.util.StringUtils;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.NetworkManager;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.crypto.EncryptHelperKt;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.language.GamebaseStringSourceType;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.loader.LocalSourceLoader;
import com.pridalio.android.gamebase.socket.ConnectCallback;
import com.pridalio.android.gamebase.socket.WebSocketTransport;
import com.pridalio.android.gamebase.socket.WebSocketTransport.GamebaseWebSocketListener;
import com.pridalio.android.gamebase.util.EncryptUtilKt;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketClient {

    private final static String TAG = "WebSocketClient";

    /**
     * Socket 이벤트 리스너
     */
    private class SocketEventListener implements GamebaseWebSocketListener {

        /**
         * Runs when the transport opens. The reconnect listener is told only when this connection
         * came from a retry after a host error. The waiting connect callback is then completed and
         * cleared, and its permit is released. That part runs under lock, so failConnect cannot
         * also complete the same attempt.
         */
        @Override
        public void onConnected(WebSocketTransport socket) {
            Logger.d(TAG, "[" + socket.getName() + "] onConnected");

            // 연결 재시도 시 연결 성공을 상위 클래스로 알려준다
            if (reconnectPending) {
                if (WebSocketClient.this.reconnectPublicListener != null) {
                    WebSocketClient.this.reconnectPublicListener.onConnected(socket);
                }
                reconnectPending = false;
            }

            synchronized (lock) {
                if (WebSocketClient.this.connectCallback != null) {
                    WebSocketClient.this.connectCallback.onResult(socket, null);
                    WebSocketClient.this.connectCallback = null;
                    connectSemaphore.release();
                }
            }
        }

        /**
         * Parses each text frame. A frame that is not valid JSON is only printed and dropped, so
         * it completes no pending request. Server pushes go to the shared GamebaseWebSocket
         * instance, and every other frame is treated as a reply.
         */
        @Override
        public void onMessage(WebSocketTransport socket, final String text) {
            Logger.d(TAG, "[" + socket.getName() + "] onMessage(" + text + ")");
            try {
                final WebSocketMessage webSocketMessage = new WebSocketMessage(text);
                if (webSocketMessage.isServerPush()) {
                    handlePush(socket, webSocketMessage);
                } else {
                    handleResponse(socket, webSocketMessage);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Any close fails every request still waiting for a reply, each with an error built from
         * the close code and reason. The connect callback is not touched here.
         */
        @Override
        public void onDisconnected(WebSocketTransport socket, int code, String reason) {
            Logger.d(TAG, "[" + socket.getName() + "] onDisconnected(" + code + ") reason: " + reason);
            notifyAllRequestsDisconnected(new Exception("code: " + code + ", reason: " + reason));
        }

        /**
         * Only an UnknownHostException leads to trying the next URL. Any other error, including a
         * null one, fails the pending connect and all pending requests at once. Example with two
         * URLs: a host error on urls[0] makes urlIndex 1 and retries urls[1]. A second host error
         * makes it 2, which equals the size, so the reconnect listener receives the error with
         * index 2 and everything fails.
         */
        @Override
        public void onError(WebSocketTransport socket, Exception e) {
            if (e != null) {
                Logger.e(TAG, "WebSocket Error is occurred.(message: " + e.getMessage() + ")");
            }
            if (!isUnknownHostError(e)) {
                failConnect(socket, e);
                notifyAllRequestsDisconnected(e);
                return;
            }
            urlIndex++;

            // Marks the attempt as a retry, so a later successful onConnected reports to the
            // reconnect listener.
            reconnectPending = true;

            // 모든 주소로 시도한 경우
            if (isLastUrlIndex(urlIndex)) {
                if (reconnectPublicListener != null) {
                    reconnectPublicListener.onError(toGamebaseException("com.pridalio.android.gamebase.websocket.WebSocketClient", e), urlIndex);
                }
                failConnect(socket, e);
                notifyAllRequestsDisconnected(e);
                return;
            }

            // 유효하지 않은 인덱스인 경우
            if (isUrlIndexInvalid(urlIndex)) {
                Logger.d(TAG, "[" + WebSocketClient.this.socket.getName() + "] The url index is invalid. (" + urlIndex + ")");
                failConnect(socket, e);
                notifyAllRequestsDisconnected(e);
                return;
            }

            Logger.d(TAG, "Connection retry (" + urlIndex + ")");
            // The retry reuses the same transport and the connect callback still held. Its outcome
            // therefore comes back through onConnected or onError again.
            synchronized (lock) {
                WebSocketClient.this.socket.connect(urls.get(urlIndex), 5000L);
            }
        }

        private void handlePush(WebSocketTransport socket, WebSocketMessage message) {
            GamebaseWebSocket.getInstance().onServerPush(message);
        }

        /**
         * Completes the request whose id the reply carries. The entry is removed under the map's
         * lock before the callback runs, so a concurrent disconnect sweep cannot call the same
         * callback a second time. A reply with no matching id, such as a second reply to one id,
         * is logged and dropped.
         */
        private void handleResponse(WebSocketTransport socket, WebSocketMessage message) {
            final String transactionId = message.getTransactionId();
            if (transactionId == null) {
                Logger.e(TAG, "The TransactionId is null, but it is not server push.");
                return;
            }


            ResponseCallback responseCallback = null;
            boolean isFound = false;

            synchronized (pendingRequests) {
                if (pendingRequests.containsKey(transactionId)) {
                    responseCallback = pendingRequests.remove(transactionId);
                    isFound = true;
                }
            }

            if (!isFound) {
                Logger.e(TAG, "The TransactionId is " + transactionId + ", but there is no callback method corresponding this transactionId");
                return;
            }

            if (responseCallback != null) {
                responseCallback.onResponse(socket, message, null);
            }
        }
    }

    private final GamebaseWebSocketListener socketListener;
    private final ExecutorService executor;
    /**
     * Maps each transaction id to its callback for requests sent but not yet answered. Entries
     * leave the map on a reply, a failed connect or a disconnect sweep.
     */
    private final Map<String, ResponseCallback> pendingRequests;
    /**
     * Holds one permit. Each connect task takes it at the start and gives it back only when that
     * attempt ends: already connected, an early failure, onConnected or failConnect.
     */
    private final Semaphore connectSemaphore;
    /**
     * Guards calls on the transport and the connectCallback field.
     */
    private final Object lock;
    private final Context context;
    private final List<String> urls;
    private final WebSocketTransport socket;
    /**
     * Callback of the attempt in flight, or null when none is waiting. onConnected and failConnect
     * use that null test to decide whether to release the permit.
     */
    private ConnectCallback connectCallback;

    /**
     * Position in urls of the address being tried. Each connect task resets it to 0, and onError
     * advances it on host errors.
     */
    private int urlIndex;
    private boolean reconnectPending;
    private WebSocketEventHandler reconnectPublicListener;
    /**
     * Lists read by sanitizeParameters. They are copy-on-write, so iteration sees a stable
     * snapshot while they are replaced.
     */
    private final List<String> invalidCharacters;
    private final List<String> checkingKeywords;
    private boolean parameterListLoaded;

    /**
     * Wires the listener into the transport before anything can connect. It then starts loading
     * the check lists in the background, so isParameterListLoaded is false right after
     * construction.
     */
    private WebSocketClient(Context context, List<String> urls, WebSocketTransport socket) {
        this.socketListener = new SocketEventListener();
        this.executor = Executors.newSingleThreadExecutor();
        this.pendingRequests = new ConcurrentHashMap<>();
        this.connectSemaphore = new Semaphore(1);
        this.lock = new Object();
        this.urlIndex = 0;
        this.reconnectPending = false;

        this.invalidCharacters = new CopyOnWriteArrayList<String>();
        this.checkingKeywords = new CopyOnWriteArrayList<String>();
        this.parameterListLoaded = false;

        this.context = context;
        this.urls = urls;
        this.socket = socket;
        this.socket.setListener(socketListener);

        loadParameterCheckList(context);
    }

    public boolean isParameterListLoaded() {
        return this.parameterListLoaded;
    }

    /**
     * Reads the transport state under lock, so the read cannot overlap a connect or disconnect
     * call made under the same lock.
     */
    public boolean isConnected() {
        if (socket == null) {
            return false;
        }

        synchronized (lock) {
            return socket.isConnected();
        }
    }

    public WebSocketTransport getSocket() {
        return socket;
    }

    /**
     * Queues an attempt on the single-thread executor and returns at once; the result arrives only
     * through the callback. If already connected, with no network (error 110), or with an
     * out-of-range index such as an empty URL list (error 9999), the callback runs right away on
     * the executor thread and the permit is released. Otherwise the callback is stored and
     * completed later by onConnected or failConnect.
     */
    public void connect(final ConnectCallback callback) {
        Logger.d(TAG, "connect()");

        executor.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    // Blocks the executor thread until the previous attempt has ended, so every
                    // later task on this executor, including queued sends, waits behind it.
                    connectSemaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Reset once the permit is held, so every connect() walks the URL list from the
                // first entry without disturbing a walk still in flight.
                urlIndex = 0;
                reconnectPending = false;

                if (isConnected()) {
                    Logger.d(TAG, "[" + socket.getName() + "] The socket is already connected.");
                    if (callback != null) {
                        callback.onResult(socket, null);
                    }
                    connectSemaphore.release();
                    return;
                }

                if (!isNetworkConnected(context)) {
                    Logger.d(TAG, "[" + socket.getName() + "] The network is not connected.");
                    if (callback != null) {
                        callback.onResult(socket, GamebaseError.newError("com.pridalio.android.gamebase.websocket.WebSocketClient", 110));
                    }
                    connectSemaphore.release();
                    return;
                }

                if (isUrlIndexInvalid(urlIndex)) {
                    String message = "[" + socket.getName() + "] The url index is invalid. (" + urlIndex + ")";
                    Logger.w(TAG, message);
                    if (callback != null) {
                        callback.onResult(socket, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.websocket.WebSocketClient", 9999, message));
                    }
                    connectSemaphore.release();
                    return;
                }

                Logger.d(TAG, "connect(" + urlIndex + ")");
                synchronized (lock) {
                    // The callback is stored under the same lock as the connect call. onConnected
                    // reads it under that lock, so the open event cannot be handled before the
                    // callback is in place.
                    WebSocketClient.this.connectCallback = callback;
                    socket.connect(urls.get(urlIndex), 5000L);
                }
            }
        });
    }

    private boolean isUrlIndexInvalid(int urlIndex) {
        return (urlIndex < 0) || (urlIndex >= urls.size());
    }

    /**
     * Closes the transport at once. Without a callback nothing waits. With one, a new thread polls
     * isConnected every 100 ms for up to 2000 ms, about 20 checks. If the socket still reports
     * connected after that, pending requests are failed through the listener with code 999 and the
     * callback gets error 999. Otherwise the callback gets null.
     */
    public void disconnect(final GamebaseCallback gamebaseCallback) {
        Logger.d(TAG, "disconnect()");

        if (socket != null) {
            synchronized (lock) {
                socket.disconnect();
            }
        }

        if (gamebaseCallback == null) {
            return;
        }
        // Wait for the socket to close, then report the result
        new Thread(new Runnable() {
            @Override
            public void run() {
                int millis = 2000; // 2 seconds
                while(millis > 0 && isConnected()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // no operation!
                    }
                    millis -= 100;
                }
                if (isConnected()) {
                    socketListener.onDisconnected(socket, 999, "Can't close invalid websocket!");
                    GamebaseException exception = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.websocket.WebSocketClient", 999, "Can't close invalid websocket!");
                    gamebaseCallback.onCallback(exception);
                    return;
                }
                gamebaseCallback.onCallback(null);
            }
        }).start();
    }

    boolean isNetworkConnected(Context context) {
        return NetworkManager.isNetworkConnected(context);
    }

    /**
     * Returns a new map with the same keys and never returns null; null or empty input gives an
     * empty map. A String value becomes null when its key contains any checking keyword
     * (case-insensitive, read literally) and the value contains any invalid character. Example:
     * keywords [pass] and characters [%] turn userPassword=a%b into null, but keep name=a%b.
     * Nested maps are sanitized the same way, and other values are copied as they are.
     */
    Map<String, Object> sanitizeParameters(String apiId, Map<String, Object> parameters) {
        Map<String, Object> sanitizedParameters = new HashMap<String, Object>();

        if (parameters == null || parameters.isEmpty()) {
            return sanitizedParameters;
        }

        for (String key : parameters.keySet()) {
            Object value = parameters.get(key);
            if (value instanceof String) {
                String stringValue = (String) value;
                // The labeled break leaves both loops after the first match, so each key produces
                // at most one report.
                checkKeywords:
                for (String keyword : checkingKeywords) {
                    for (String invalidChar : invalidCharacters) {

                        if (stringValue.contains(invalidChar) &&
                                Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE).matcher(key).find()) {
                            final String log = "The parameter '" + key + "' has a invalid character '" + invalidChar + "'";
                            Logger.e(TAG, "Exception when checking request parameters : " + log);

                            String msg = "WebSocket.request(" + apiId + ")";
                            final GamebaseException exception = new GamebaseException("com.pridalio.android.gamebase.websocket.WebSocketClient", 33, log);
                            // The error report runs through the context, not on the calling
                            // thread.
                            AsyncHelper.runOnContext(context, new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    // Report the invalid parameter error
                                    GamebaseInternalReportKt.reportFuncError(msg, log, exception);

                                    return Unit.INSTANCE;
                                }
                            });
                            value = null;
                            break checkKeywords;
                        }
                    }
                }
            } else if (value instanceof Map) {
                // If the recursion throws, value keeps the original nested map.
                try {
                    value = sanitizeParameters(apiId, (Map<String, Object>)value);
                } catch (Exception e) {
                    // No operation
                }
            }

            sanitizedParameters.put(key, value);
        }
        return sanitizedParameters;
    }

    public String getUrl() {
        return socket.getUrl();
    }

    /**
     * Fails every pending request with the given error, mapped by toGamebaseException (101 for a
     * timeout, 110 otherwise). Each id is removed under the map's lock before its callback runs.
     * An id answered by handleResponse in the meantime is therefore skipped rather than completed
     * twice. The count is only logged.
     */
    private void notifyAllRequestsDisconnected(Exception e) {
        int pendingRequestCount;
        Set<String> pendingRequestKeys;

        synchronized (pendingRequests) {
            pendingRequestCount = pendingRequests.size();
            pendingRequestKeys = pendingRequests.keySet();
        }

        Logger.d(TAG, "notifyDisconnectedAllRequests: " + pendingRequestCount);
        for (String transactionId : pendingRequestKeys) {
            ResponseCallback responseCallback = null;

            synchronized (pendingRequests) {
                if (pendingRequests.containsKey(transactionId)) {
                    responseCallback = pendingRequests.remove(transactionId);
                }
            }

            if (responseCallback != null) {
                responseCallback.onResponse(socket, null, toGamebaseException("com.pridalio.android.gamebase.websocket.WebSocketClient", e));
            }
        }
    }

    /**
     * Ends the attempt in flight with an error and returns its permit. It does nothing when no
     * connect callback is waiting, so a call after the attempt has already ended has no effect.
     */
    private void failConnect(WebSocketTransport socket, Exception e) {
        synchronized (lock) {
            if (WebSocketClient.this.connectCallback != null) {
                WebSocketClient.this.connectCallback.onResult(socket, toGamebaseException("com.pridalio.android.gamebase.websocket.WebSocketClient", e));
                WebSocketClient.this.connectCallback = null;
                connectSemaphore.release();
            }
        }
    }

    /**
     * Sends the text once the socket is connected. The outer task only queues the connect task
     * behind itself on the same executor, so the send happens when that attempt succeeds. On a
     * connect error, the request callback gets that error directly.
     */
    public void sendMessage(final String message, final ResponseCallback responseCallback) {
        Logger.d(TAG, "send(" + message + ")");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                connect(new ConnectCallback() {
                    @Override
                    public void onResult(WebSocketTransport socket, GamebaseException e) {
                        if (e == null) {
                            synchronized (lock) {
                                WebSocketClient.this.socket.send(message);
                            }
                        } else {
                            // Taken out of pendingRequests first, so the sweep that follows a failed
                            // connect does not call it again.
                            if (responseCallback != null && pendingRequests.values().remove(responseCallback)) {
                                responseCallback.onResponse(socket, null, e);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * True once the index has moved past the last URL, meaning every address has been tried.
     */
    private boolean isLastUrlIndex(int urlIndex) {
        return urlIndex >= urls.size();
    }

    /**
     * Only this exception type makes onError move on to the next URL.
     */
    boolean isUnknownHostError(Exception e) {
        return e instanceof UnknownHostException;
    }

    /**
     * Maps a socket timeout to code 101 and any other exception to 110, keeping the cause. It also
     * stamps the current epoch milliseconds as trackingTime.
     */
    private GamebaseException toGamebaseException(final String domain, Exception exception) {
        GamebaseException gamebaseException;
        if (exception instanceof SocketTimeoutException) {
            gamebaseException = GamebaseError.newError(domain, 101, exception);
        } else {
            gamebaseException = GamebaseError.newError(domain, 110, exception);
        }
        gamebaseException.putExtra("trackingTime", String.valueOf(System.currentTimeMillis()));
        return gamebaseException;
    }

    /**
     * Replaces each check list wholesale when launching info supplies it; a null list leaves the
     * current one in place. Clear and addAll run under the list's own monitor, the same one the
     * resource loader takes when it appends.
     */
    public void applyLaunchingInfo(LaunchingInfo launchingInfo) {
        List<String> invalidCharacters = launchingInfo.getEncryptionInvalidCharacters();
        if (invalidCharacters != null) {
            Logger.v(TAG, "Encryption invalid character list from launching : " + StringUtils.joinList(invalidCharacters));
            synchronized (this.invalidCharacters) {
                this.invalidCharacters.clear();
                this.invalidCharacters.addAll(invalidCharacters);
            }
        } else {
            Logger.v(TAG, "Encryption invalid character list from launching : null");
        }

        List<String> checkKeys = launchingInfo.getEncryptionCheckingKeywords();
        if (checkKeys != null) {
            Logger.v(TAG, "Encryption checking keyword list from launching : " + StringUtils.joinList(checkKeys));
            synchronized (this.checkingKeywords) {
                this.checkingKeywords.clear();
                this.checkingKeywords.addAll(checkKeys);
            }
        } else {
            Logger.v(TAG, "Encryption checking keyword list from launching : null");
        }
    }

    public void setReconnectPublicListener(WebSocketEventHandler handler) {
        this.reconnectPublicListener = handler;
    }

    /**
     * Reads the bundled check-list file on its own thread, decrypts it and parses it as
     * LaunchingInfo, then appends its two lists instead of replacing them. Any failure is only
     * logged as a warning. parameterListLoaded becomes true either way, so it marks that loading
     * finished, not that it succeeded.
     */
    private void loadParameterCheckList(final Context context) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String defaultRequestParametersCheckListResourceJSONSource = EncryptUtilKt.decrypt(LocalSourceLoader.Companion.create(GamebaseStringSourceType.FILE).load(context, "defaultrequestparameterschecklist.txt", true), new String(EncryptHelperKt.hexStringToByteArray(
                            "6b33363524255e325a65"), "UTF-8"));
                    LaunchingInfo checkListObj = ValueObject.fromJson(defaultRequestParametersCheckListResourceJSONSource, LaunchingInfo.class);
                    final List<String> invalidChars = checkListObj.getEncryptionInvalidCharacters();
                    Logger.printLogBeforeInitialize(Log.VERBOSE, TAG, "Encryption invalid character list from resource : " + StringUtils.joinList(invalidChars));
                    synchronized (invalidCharacters) {
                        invalidCharacters.addAll(invalidChars);
                    }

                    final List<String> checkingKeys = checkListObj.getEncryptionCheckingKeywords();
                    Logger.printLogBeforeInitialize(Log.VERBOSE, TAG, "Encryption checking keyword list from resource : " + StringUtils.joinList(checkingKeys));
                    synchronized (checkingKeywords) {
                        checkingKeywords.addAll(checkingKeys);
                    }
                } catch (Exception e) {
                    Logger.printLogBeforeInitialize(Log.WARN, TAG, "initializeParameterCheckList failed : " + e.getMessage());
                }
                parameterListLoaded = true;
            }
        }).start();
    }


    /**
     * Collects the context, URL list and transport. build falls back to an OkHttpWebSocket when no
     * transport was set, and the constructor then starts the background list load.
     */
    public static final class Builder {
        Context context;
        List<String> urls;
        WebSocketTransport socket;

        public Builder(Context context) {
            this.context = context;
        }

        public WebSocketClient build() {
            if (socket == null) {
                socket = new OkHttpWebSocket();
            }
            return new WebSocketClient(context, urls, socket);
        }

        public Builder setUrls(List<String> urls) {
            this.urls = urls;
            return this;
        }

        public Builder setSocket(WebSocketTransport socket) {
            this.socket = socket;
            return this;
        }
    }

    /**
     * Builds and sends one request envelope. If the device model is empty or the text "null", it
     * fails with error 3 before registering or sending anything. Parameters and payload are
     * sanitized copies, so the request's own maps stay unchanged. The header map is the request's
     * own, and it gains the transaction id header.
     */
    public void sendRequest(WebSocketRequest request, ResponseCallback responseCallback) {
        Logger.d(TAG, "send()");

        String deviceModel = GamebaseSystemInfo.getInstance().getDeviceModel();
        if (StringUtils.isEmpty(deviceModel) || "null".equals(deviceModel)) {
            if (responseCallback != null) {
                responseCallback.onResponse(socket, null, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.websocket.WebSocketClient", 3, "'deviceModel' is empty!"));
            }
            return;
        }

        final String transactionId = request.getTransactionId();
        // The callback is registered before sending, so a fast reply can find it by transaction
        // id. A null callback is not registered: the map takes no null values.
        if (responseCallback != null) {
            synchronized (pendingRequests) {
                pendingRequests.put(transactionId, responseCallback);
            }
        }

        String apiId = request.getApiId();

        Map<String, Object> headers = request.getHeaders();
        Map<String, Object> parameters = sanitizeParameters(apiId, request.getParameters());
        Map<String, Object> payload = sanitizeParameters(apiId, request.getPayload());

        if (headers == null) {
            headers = new HashMap<String, Object>();
        }
        headers.put("X-TCGB-Transaction-Id", request.getTransactionId());

        // putOpt skips null fields. The payload goes out as a JSON string, while parameters and
        // headers are nested objects.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("productId", request.getProductId());
            jsonObject.putOpt("apiId", apiId);
            jsonObject.putOpt("version", request.getVersion());
            jsonObject.putOpt("appId", request.getAppId());
            jsonObject.putOpt("parameters", JsonUtil.toJSONObject(parameters));
            jsonObject.putOpt("headers", JsonUtil.toJSONObject(headers));
            jsonObject.putOpt("payload", JsonUtil.toJSONString(payload));

            sendMessage(jsonObject.toString(), responseCallback);
        } catch (JSONException e) {
            e.printStackTrace();

            // A JSON failure means nothing was sent, so the entry is dropped here and the caller
            // gets error 4.
            synchronized (pendingRequests) {
                pendingRequests.remove(transactionId);
            }

            if (responseCallback != null) {
                responseCallback.onResponse(socket, null, GamebaseError.newError("com.pridalio.android.gamebase.websocket.WebSocketClient", 4, e));
            }
        }
    }
}
