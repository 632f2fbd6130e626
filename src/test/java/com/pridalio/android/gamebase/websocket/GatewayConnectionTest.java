/*
 * Robolectric tests that run the websocket client against a local GatewayServer, both through the
 * GamebaseWebSocket singleton and through WebSocketClient instances built per test. setUp starts a
 * fresh server whose "echo" handler records each incoming request in frames before replying, and
 * tearDown closes it. Tests then check the client side, reading the callbacks that Responses
 * collects, the client's listeners and ShadowLog. They also check the server side: what was
 * actually sent (frames) and how many connections were opened or are still open.
 */
package com.pridalio.android.gamebase.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.pridalio.android.gamebase.GamebaseTestSupport.await;

import android.content.Context;
import android.net.ConnectivityManager;

import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.socket.WebSocketTransport;

import gateway.GatewayServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GatewayConnectionTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every request the echo handler received, in arrival order. Tests poll it to see what went
     * over the wire, including requests sent with no callback and values the client replaced
     * before sending.
     */
    private final BlockingQueue<JSONObject> frames = new LinkedBlockingQueue<>();
    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        // Clearing the log first means log checks only see lines written during this test.
        ShadowLog.clear();
        server = new GatewayServer();
        // Echo: the reply's result message is the request's parameter "n".
        server.on("echo", request -> {
            // The request is recorded before the reply is built, so frames holds it by the time
            // the reply reaches the client.
            frames.add(request);
            return new GatewayServer.Reply(true, 0, request.getJSONObject("parameters").optString("n"), new JSONObject());
        });
    }

    @After
    public void tearDown() throws Exception {
        // Closing the server ends whatever connections this test opened, so the next test starts
        // from a new server.
        server.close();
    }

    /** Collects what ResponseCallback gets: the reply or the error. */
    private static class Responses implements ResponseCallback {
        /**
         * One entry per callback, in arrival order: the WebSocketMessage on success, else the
         * GamebaseException. Tests cast according to the outcome they expect.
         */
        final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

        @Override
        public void onResponse(WebSocketTransport socket, WebSocketMessage message, GamebaseException e) {
            results.add(message != null ? message : e);
        }

        Object next() throws InterruptedException {
            // Waits up to 10 s. A timeout fails the test here with "no response" rather than as a
            // ClassCastException or NullPointerException at the caller's cast.
            Object result = results.poll(10, TimeUnit.SECONDS);
            assertNotNull("no response", result);
            return result;
        }
    }

    /**
     * Gateway echo request whose parameter "n" comes back as the reply's result message, so each
     * reply can be matched to the request that caused it.
     */
    private static WebSocketRequest echo(String n) {
        WebSocketRequest request = new WebSocketRequest("gateway", "echo", "v1.0", "app", null, 10);
        request.putParameter("n", n);
        return request;
    }

    /**
     * The URLs are tried in the order given. Tests put unresolvable hosts first to make the client
     * move on to the next URL.
     */
    private WebSocketClient client(String... urls) {
        return new WebSocketClient.Builder(context).setUrls(Arrays.asList(urls)).build();
    }

    @Test
    public void requestsInFlightEachGetTheirOwnReply() throws Exception {
        GamebaseWebSocket socket = GamebaseWebSocket.getInstance();
        // connect returns null when it succeeds, and a GamebaseException otherwise (see the code-3
        // case below).
        assertNull(socket.connect(context, Collections.singletonList(server.getUrl())));
        Responses first = new Responses();
        Responses second = new Responses();

        // A request whose caller wants no reply is sent all the same.
        socket.request(echo("0"), null);
        socket.request(echo("1"), first);
        socket.request(echo("2"), second);

        // Each callback gets the reply to its own request ("1" and "2"), not just the next reply
        // that arrives.
        assertEquals("1", ((WebSocketMessage) first.next()).getResultMessage());
        assertEquals("2", ((WebSocketMessage) second.next()).getResultMessage());
        // The head of frames is the first request the server saw. Getting "0" shows that the
        // request with a null callback was still sent, and sent first.
        assertEquals("0", frames.poll(10, TimeUnit.SECONDS).getJSONObject("parameters").getString("n"));
        // All three requests shared one connection.
        assertEquals(1, server.getConnectionCount());
    }

    @Test
    public void serverPushReachesOnServerPush() throws Exception {
        GamebaseWebSocket socket = GamebaseWebSocket.getInstance();
        socket.connect(context, Collections.singletonList(server.getUrl()));
        Responses responses = new Responses();
        socket.request(echo("open"), responses);
        // Waiting for this reply makes sure the connection is open before the server pushes.
        responses.next();

        // This frame answers no request, so it can only be handled as a server push.
        server.push(new JSONObject().put("stopwatch", "maintenance"));

        // The push is observed only through a log line under the GamebaseWebSocket tag that
        // contains the pushed content.
        await(() -> ShadowLog.getLogsForTag("Gamebase.GamebaseWebSocket").stream()
                .anyMatch(log -> log.msg.contains("maintenance")));
        // The push must not be delivered to a request's response callback.
        assertTrue(responses.results.isEmpty());
    }

    @Test
    public void connectMovesPastAnUnresolvableHost() throws Exception {
        // Hosts under ".invalid" never resolve, so the first URL always fails and the client has
        // to fall through to the server's URL.
        WebSocketClient client = client("ws://gateway.invalid/", server.getUrl());
        BlockingQueue<WebSocketTransport> reconnected = new LinkedBlockingQueue<>();
        client.setReconnectPublicListener(new WebSocketEventHandler() {
            @Override
            public void onConnected(WebSocketTransport socket) {
                reconnected.add(socket);
            }

            @Override
            public void onError(GamebaseException error, int retryCount) {
            }
        });
        BlockingQueue<Object> result = new LinkedBlockingQueue<>();
        client.connect((socket, e) -> result.add(e == null ? "connected" : e));

        assertEquals("connected", result.poll(10, TimeUnit.SECONDS));
        // The reconnect listener's onConnected also fires for this first connect, once it
        // succeeded on the second URL.
        assertNotNull(reconnected.poll(1, TimeUnit.SECONDS));
        // getUrl reports the URL the client actually connected to, not the first one in the list.
        assertEquals(server.getUrl(), client.getUrl());
    }

    @Test
    public void everyHostUnresolvableFailsTheRequestOnce() throws Exception {
        // Both URLs are unresolvable, so no connection attempt can succeed.
        WebSocketClient client = client("ws://first.invalid/", "ws://second.invalid/");
        List<Integer> retries = new CopyOnWriteArrayList<>();
        client.setReconnectPublicListener(new WebSocketEventHandler() {
            @Override
            public void onConnected(WebSocketTransport socket) {
            }

            @Override
            public void onError(GamebaseException error, int retryCount) {
                retries.add(retryCount);
            }
        });
        Responses responses = new Responses();
        client.sendRequest(echo("1"), responses);

        // When no URL can be reached, the request fails with code 110.
        assertEquals(110, ((GamebaseException) responses.next()).getCode());
        // The pause gives a duplicate callback time to arrive before the emptiness check below.
        Thread.sleep(300);
        assertTrue("called again: " + responses.results, responses.results.isEmpty());
        // onError is reported exactly once for the whole attempt, with retry count 2.
        assertEquals(Collections.singletonList(2), retries);
    }

    @Test
    public void disconnectThenRequestConnectsAgain() throws Exception {
        WebSocketClient client = client(server.getUrl());
        BlockingQueue<Object> result = new LinkedBlockingQueue<>();
        client.connect((socket, e) -> result.add(e == null ? "connected" : e));
        assertEquals("connected", result.poll(10, TimeUnit.SECONDS));

        // The disconnect callback gets a null error on a clean close.
        client.disconnect(e -> result.add(e == null ? "closed" : e));

        assertEquals("closed", result.poll(10, TimeUnit.SECONDS));
        assertFalse(client.isConnected());
        // Waiting until the server sees the socket closed ensures the next request cannot reuse
        // the old connection.
        await(() -> server.getOpenSocketCount() == 0);
        Responses responses = new Responses();
        client.sendRequest(echo("again"), responses);
        assertEquals("again", ((WebSocketMessage) responses.next()).getResultMessage());
        // A count of 2 means the original connection plus one that sendRequest opened on its own
        // after the disconnect.
        assertEquals(2, server.getConnectionCount());
    }

    @Test
    public void reconnectReplacesTheSocket() throws Exception {
        GamebaseWebSocket socket = GamebaseWebSocket.getInstance();
        socket.connect(context, Collections.singletonList(server.getUrl()));
        Responses responses = new Responses();
        socket.request(echo("1"), responses);
        responses.next();

        socket.reconnect();

        // reconnect opens a second connection and closes the first, leaving exactly one open. The
        // request below must then travel on the new one.
        await(() -> server.getConnectionCount() == 2 && server.getOpenSocketCount() == 1);
        socket.request(echo("2"), responses);
        assertEquals("2", ((WebSocketMessage) responses.next()).getResultMessage());
    }

    @Test
    public void requestFailsWithoutDeviceModelNetworkOrUrls() throws Exception {
        // An empty URL list fails connect at once with code 3, without touching the network.
        assertEquals(3, GamebaseWebSocket.getInstance().connect(context, Collections.emptyList()).getCode());
        WebSocketClient client = client(server.getUrl());
        Responses responses = new Responses();

        // A device model reported as "null" makes the request fail with code 3 before any
        // connection is made.
        ShadowBuild.setModel("null");
        client.sendRequest(echo("1"), responses);
        assertEquals(3, ((GamebaseException) responses.next()).getCode());

        ShadowBuild.setModel("Pixel");
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        org.robolectric.Shadows.shadowOf(manager).setActiveNetworkInfo(null);
        client.sendRequest(echo("2"), responses);
        assertEquals(110, ((GamebaseException) responses.next()).getCode());
        assertEquals(0, server.getConnectionCount());
    }

    @Test
    public void stringsUnderACheckingKeywordWithAnInvalidCharacterAreSentAsNull() throws Exception {
        WebSocketClient client = client(server.getUrl());
        // Waits until the client has finished its parameter-check-list load. The log check shows
        // that in this environment the load fails.
        await(client::isParameterListLoaded);
        assertTrue(ShadowLog.getLogsForTag("Gamebase.WebSocketClient").stream()
                .anyMatch(log -> log.msg.startsWith("initializeParameterCheckList failed")));
        // Trace with ';' as the invalid character and PASSWORD as the keyword, matched regardless
        // of case. userPassword "a;b" is sent as null, password2 "ab" is kept (no ';'), and memo
        // "a;b" is kept (no keyword). Inside profile, passwordHint is nulled and name is kept. In
        // the payload, newPassword is nulled and count 3 is kept.
        client.applyLaunchingInfo(ValueObject.fromJson(
                "{\"encryptionInvalidCharacters\":[\";\"],\"encryptionCheckingKeywords\":[\"PASSWORD\"]}", LaunchingInfo.class));
        WebSocketRequest request = echo("1");
        request.putParameter("userPassword", "a;b");
        request.putParameter("password2", "ab");
        request.putParameter("memo", "a;b");
        Map<String, Object> nested = new HashMap<>();
        nested.put("passwordHint", "x;y");
        nested.put("name", "n;m");
        request.putParameter("profile", nested);
        request.putPayload("newPassword", "c;d");
        request.putPayload("count", 3);

        client.sendRequest(request, new Responses());

        JSONObject frame = frames.poll(10, TimeUnit.SECONDS);
        JSONObject parameters = frame.getJSONObject("parameters");
        assertTrue(parameters.isNull("userPassword"));
        assertEquals("ab", parameters.getString("password2"));
        assertEquals("a;b", parameters.getString("memo"));
        assertTrue(parameters.getJSONObject("profile").isNull("passwordHint"));
        assertEquals("n;m", parameters.getJSONObject("profile").getString("name"));
        // The payload travels as a JSON string inside the frame, so it is parsed a second time
        // here.
        JSONObject payload = new JSONObject(frame.getString("payload"));
        assertTrue(payload.isNull("newPassword"));
        assertEquals(3, payload.getInt("count"));
        // The request's transaction id is sent in the X-TCGB-Transaction-Id header of the frame.
        assertEquals(request.getTransactionId(), frame.getJSONObject("headers").getString("X-TCGB-Transaction-Id"));
        // The dropped values are not logged either.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("c;d") || log.msg.contains("x;y")));
    }
}
