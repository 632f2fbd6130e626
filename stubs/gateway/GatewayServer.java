// Stand-in for the game's gateway server: a WebSocket endpoint on 127.0.0.1 (okhttp mockwebserver) that answers each request frame by its apiId from in-memory state, and can push server messages.
package gateway;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request frame is {productId, apiId, version, appId, parameters, headers (with
 * X-TCGB-Transaction-Id), payload (a JSON string)}. The reply is the handler's body with a
 * "header" object added: {transactionId, isSuccessful, resultCode, resultMessage, serverPush}.
 */
public class GatewayServer implements Closeable {
    /** The result code of a frame whose apiId has no handler. */
    public static final int UNKNOWN_API = 404;

    /** Answers one request frame of its apiId. */
    public interface Handler {
        Reply handle(JSONObject request) throws JSONException;
    }

    public static final class Reply {
        final boolean successful;
        final int resultCode;
        final String resultMessage;
        final JSONObject body;

        public Reply(boolean successful, int resultCode, String resultMessage, JSONObject body) {
            this.successful = successful;
            this.resultCode = resultCode;
            this.resultMessage = resultMessage;
            this.body = body;
        }

        public static Reply success(JSONObject body) {
            return new Reply(true, 0, "SUCCESS", body);
        }

        public static Reply failure(int resultCode, String resultMessage) {
            return new Reply(false, resultCode, resultMessage, new JSONObject());
        }

        String toFrame(String transactionId, boolean serverPush) throws JSONException {
            JSONObject header = new JSONObject()
                    .put("transactionId", transactionId)
                    .put("isSuccessful", successful)
                    .put("resultCode", resultCode)
                    .put("resultMessage", resultMessage)
                    .put("serverPush", serverPush);
            return new JSONObject(body.toString()).put("header", header).toString();
        }
    }

    private final MockWebServer server = new MockWebServer();
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Set<WebSocket> openSockets = ConcurrentHashMap.newKeySet();
    private final AtomicInteger connectionCount = new AtomicInteger();

    private final WebSocketListener listener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            openSockets.add(webSocket);
            connectionCount.incrementAndGet();
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            try {
                webSocket.send(answer(new JSONObject(text)));
            } catch (JSONException e) {
                webSocket.close(1003, "Not a request frame: " + e.getMessage());
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            openSockets.remove(webSocket);
            webSocket.close(1000, null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            openSockets.remove(webSocket);
        }
    };

    public GatewayServer() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().withWebSocketUpgrade(listener);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    /** The URL to hand the SDK as its server URL. */
    public String getUrl() {
        return "ws://127.0.0.1:" + server.getPort() + "/";
    }

    public void on(String apiId, Handler handler) {
        handlers.put(apiId, handler);
    }

    /** Sends the body as a server push to every connected client. */
    public void push(JSONObject body) throws JSONException {
        String frame = Reply.success(body).toFrame(null, true);
        for (WebSocket webSocket : openSockets) {
            webSocket.send(frame);
        }
    }

    /** How many client sockets have been opened so far. */
    public int getConnectionCount() {
        return connectionCount.get();
    }

    public int getOpenSocketCount() {
        return openSockets.size();
    }

    private String answer(JSONObject request) throws JSONException {
        String transactionId = request.getJSONObject("headers").getString("X-TCGB-Transaction-Id");
        String apiId = request.optString("apiId");
        Handler handler = handlers.get(apiId);
        Reply reply = handler == null ? Reply.failure(UNKNOWN_API, "Unknown apiId: " + apiId) : handler.handle(request);
        return reply.toFrame(transactionId, false);
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }
}
