package com.pridalio.android.gamebase;

import static com.pridalio.android.gamebase.GamebaseTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pridalio.android.gamebase.activity.GamebaseMainActivity;
import com.pridalio.android.gamebase.auth.AuthProviderManager;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;

import gateway.AuthApi;
import gateway.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.function.Consumer;

/** Login, logout and withdrawal through AuthStaticWrapper against the gateway stand-in, with the guest IdP. */
@RunWith(RobolectricTestRunner.class)
public class AuthLoginTest {
    private GatewayServer server;
    private AuthApi authApi;
    private Activity activity;

    /** What a callback got. */
    static final class Outcome<T> {
        volatile boolean done;
        T data;
        GamebaseException error;
    }

    static <T> Outcome<T> call(Consumer<GamebaseDataCallback<T>> call) {
        Outcome<T> outcome = new Outcome<>();
        call.accept((data, e) -> {
            outcome.data = data;
            outcome.error = e;
            outcome.done = true;
        });
        await(() -> outcome.done);
        return outcome;
    }

    /** The error of a call that gives an AuthToken. */
    static GamebaseException loginError(Consumer<GamebaseDataCallback<AuthToken>> call) {
        return call(call).error;
    }

    static GamebaseException run(Consumer<GamebaseCallback> call) {
        return AuthLoginTest.<Void>call(callback -> call.accept(e -> callback.onCallback(null, e))).error;
    }

    @Before
    public void setUp() throws Exception {
        server = GamebaseTestSupport.startGateway();
        authApi = new AuthApi(server);
        activity = Robolectric.buildActivity(GamebaseMainActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private AuthToken loginAsGuest() {
        Outcome<AuthToken> login = call(cb -> AuthStaticWrapper.login(activity, "guest", null, cb));
        assertNull(login.error);
        return login.data;
    }

    @Test
    public void guestLoginReportsTheUserItsTokenAndItsIdP() {
        GamebaseTestSupport.initialize(activity, server);
        AuthToken token = loginAsGuest();

        assertEquals(token.getUserId(), AuthStaticWrapper.getUserId());
        assertEquals(token.getUserId(), authApi.userIdOf(AuthStaticWrapper.getAccessToken()));
        assertEquals("guest", AuthStaticWrapper.getLastLoggedInProvider());
        assertEquals(Collections.singletonList("guest"), AuthStaticWrapper.getAuthMappingList());
        assertEquals(AuthProviderManager.getGuestIdentifier(), AuthStaticWrapper.getAuthProviderUserId("guest"));
        assertEquals(AuthProviderManager.getGuestIdentifier(), AuthStaticWrapper.getAuthProviderAccessToken("guest"));
        assertNull(AuthStaticWrapper.getAuthProviderProfile("guest"));
        assertNull(AuthStaticWrapper.getBanInfo());
    }

    @Test
    public void lastLoggedInProviderLogsInAgainWithTheStoredTokenAndLogoutEndsIt() {
        GamebaseTestSupport.initialize(activity, server);
        String userId = loginAsGuest().getUserId();
        String firstToken = AuthStaticWrapper.getAccessToken();

        // A new start: initialize again, the token only in preferences.
        GamebaseTestSupport.initialize(activity, server);
        assertNull(AuthStaticWrapper.getUserId());
        Outcome<AuthToken> again = call(cb -> AuthStaticWrapper.loginForLastLoggedInProvider(activity, null, cb));
        assertNull(again.error);
        assertEquals(userId, AuthStaticWrapper.getUserId());
        assertNull("the server retired the old token", authApi.userIdOf(firstToken));

        String token = AuthStaticWrapper.getAccessToken();
        assertNull(run(cb -> AuthStaticWrapper.logout(activity, cb)));
        assertNull(AuthStaticWrapper.getUserId());
        assertNull("the server expired the token", authApi.userIdOf(token));
        // Logged out, no token is stored.
        assertEquals(3102, loginError(cb -> AuthStaticWrapper.loginForLastLoggedInProvider(activity, null, cb)).getCode());
    }
}
