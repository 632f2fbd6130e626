/*
 * Exercises PushApiClient end to end against a local push server that PushServerSetup starts once
 * per class. It covers token register, query and unregister, and setting, adding, removing and
 * getting user tags. It also checks the error codes for HTTP failures, non-JSON bodies and
 * requests refused before any call is made. Each client call is asynchronous: the Result callback
 * records the value or exception and counts down a latch, and get or errorCode waits up to ten
 * seconds for it. The server keeps its state for the whole class, so each test uses its own token
 * or user id.
 */
package com.cynovio.android.push.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.cynovio.android.http.HttpResponse;
import com.cynovio.android.push.CynoVioPushException;
import com.cynovio.android.push.TokenInfo;
import com.cynovio.android.push.server.PushServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * PushApiClient against the stand-in push server (see PushServerSetup).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's own TLS; Conscrypt as first provider breaks its EC groups
public class PushApiClientTest {
    /**
     * The server is started with only this key, so any other key gets an HTTP error.
     */
    private static final String APP_KEY = "app-key";

    private static PushServer server;

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws IOException {
        // One server serves every test in the class; the field is static because BeforeClass and
        // AfterClass methods run without an instance.
        server = PushServerSetup.start(APP_KEY);
    }

    @AfterClass
    public static void stopServer() throws IOException {
        // This also puts back the default SSL socket factory that start replaced, so later classes
        // connect as usual.
        PushServerSetup.stop(server);
    }

    @Test
    public void registerThenQueryGivesTheTokenBack() throws Exception {
        PushApiClient client = new PushApiClient(context);
        Result<String> registered = new Result<>();
        client.register(APP_KEY, new RegisterRequest("fcm:token-1", "FCM"), registered);
        assertEquals("fcm:token-1", registered.get());

        Result<TokenInfo> queried = new Result<>();
        client.query(APP_KEY, new QueryRequest("fcm:token-1", "FCM"), queried);
        TokenInfo tokenInfo = queried.get();
        assertEquals("fcm:token-1", tokenInfo.getToken());
        assertEquals("FCM", tokenInfo.getPushType());
    }

    @Test
    public void unregisterThenQueryGivesTheServersNotFoundCode() throws Exception {
        PushApiClient client = new PushApiClient(context);
        Result<String> registered = new Result<>();
        client.register(APP_KEY, new RegisterRequest("token-2", "FCM"), registered);
        registered.get();
        Result<String> unregistered = new Result<>();
        client.unregister(APP_KEY, new UnregisterRequest("token-2", "FCM"), unregistered);
        assertEquals("token-2", unregistered.get());

        Result<TokenInfo> queried = new Result<>();
        client.query(APP_KEY, new QueryRequest("token-2", "FCM"), queried);
        // After unregister the server no longer knows the token, so query ends in the error
        // callback with NOT_FOUND instead of giving token info.
        assertEquals(ResultCode.NOT_FOUND, queried.errorCode());
    }

    @Test
    public void setAddRemoveAndGetUserTagsAgree() throws Exception {
        PushApiClient client = new PushApiClient(context);
        Result<Set<String>> set = new Result<>();
        client.setUserTags(APP_KEY, new TagRequest("user-1", tags("a", "b")), set);
        assertEquals(tags("a", "b"), set.get());
        Result<Set<String>> added = new Result<>();
        client.addUserTags(APP_KEY, new TagRequest("user-1", tags("c")), added);
        added.get();
        Result<Set<String>> removed = new Result<>();
        client.removeUserTags(APP_KEY, new TagRequest("user-1", tags("a", "c")), removed);
        // removeUserTags answers with the tags it was asked to remove, {a, c}, not with what is
        // left. The tags go {a, b}, then add c to get {a, b, c}, then remove a and c to leave {b},
        // which getUserTags shows.
        assertEquals(tags("a", "c"), removed.get());

        Result<Set<String>> got = new Result<>();
        // A null tag set is accepted for get, unlike for add in
        // requestsThatCannotBeMadeFailBeforeAnyCall.
        client.getUserTags(APP_KEY, new TagRequest("user-1", null), got);
        assertEquals(tags("b"), got.get());
    }

    @Test
    public void httpErrorsAndNonJsonBodiesAreReportedWithTheirCodes() throws Exception {
        // The stand-in answers HTTP 404 for an app key it doesn't serve.
        Result<TokenInfo> queried = new Result<>();
        new PushApiClient(context).query("unknown-app-key", new QueryRequest("token-3", "FCM"), queried);
        assertEquals(ResultCode.HTTP_ERROR, queried.errorCode());

        // Built directly from a status 200 response with an HTML body, so parsing fails without
        // any network call and a cause is recorded.
        ApiResponse notJson = new ApiResponse(new HttpResponse(200, "OK", "<html></html>"));
        assertEquals(ResultCode.PARSE_ERROR, notJson.getResultCode());
        assertNotNull(notJson.getCause());
    }

    @Test
    public void requestsThatCannotBeMadeFailBeforeAnyCall() throws Exception {
        PushApiClient client = new PushApiClient(context);
        Result<Set<String>> added = new Result<>();
        // Adding a null tag set is refused through the callback with INVALID_REQUEST. An empty app
        // key on register instead throws IllegalArgumentException synchronously and never reaches
        // the callback.
        client.addUserTags(APP_KEY, new TagRequest("user-2", null), added);
        assertEquals(ResultCode.INVALID_REQUEST, added.errorCode());

        assertThrows(IllegalArgumentException.class,
                () -> client.register("", new RegisterRequest("token-4", "FCM"), new Result<String>()));
    }

    private static Set<String> tags(String... tagIds) {
        return new HashSet<>(Arrays.asList(tagIds));
    }

    /**
     * Bridges the client's two-method callback to the test thread. The fields are written on the
     * callback thread before countDown and read after await, and the latch makes those writes
     * visible to the reader.
     */
    private static final class Result<T> implements ResultCallback<T> {
        private final CountDownLatch done = new CountDownLatch(1);
        private T result;
        private CynoVioPushException error;

        @Override
        public void onResult(T result) {
            this.result = result;
            done.countDown();
        }

        @Override
        public void onResult(CynoVioPushException error) {
            this.error = error;
            done.countDown();
        }

        T get() throws InterruptedException {
            // A timeout fails the test instead of hanging it, and an error result fails it too,
            // reporting only the code.
            assertTrue(done.await(10, TimeUnit.SECONDS));
            if (error != null) {
                // Only the code: messages may name the host.
                fail("push call failed with code " + error.getCode());
            }
            return result;
        }

        int errorCode() throws InterruptedException {
            assertTrue(done.await(10, TimeUnit.SECONDS));
            // An error is expected here, so a successful result fails this assertion.
            assertNotNull(error);
            return error.getCode();
        }
    }
}
