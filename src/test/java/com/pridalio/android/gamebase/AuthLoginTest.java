/*
 * Tests login, logout, mapping and withdrawal through the static auth wrapper against a local
 * gateway server. AuthApi reads and changes the server's users and tokens directly. Each
 * callback-based call is wrapped by start, which returns an Outcome filled in by the callback, and
 * by call, which also waits until the outcome is done; loginError and run narrow that to the error
 * alone. Each test gets its own gateway and activity. Initializing a second time stands for a
 * fresh app start in which the token survives only in preferences.
 */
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
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import gateway.AuthApi;
import gateway.GatewayServer;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/** Login, logout and withdrawal through AuthStaticWrapper against the gateway stand-in, with the guest IdP. */
@RunWith(RobolectricTestRunner.class)
public class AuthLoginTest {
    /**
     * A new server for each test, closed in tearDown, so users and tokens do not carry over
     * between tests.
     */
    private GatewayServer server;
    private AuthApi authApi;
    private Activity activity;

    /** What a callback got. */
    static final class Outcome<T> {
        /**
         * done is volatile because the callback may run on another thread while the test waits.
         * data and error are written before done, so a reader that sees done as true also sees
         * them.
         */
        volatile boolean done;
        T data;
        GamebaseException error;
    }

    /** Makes the call; its outcome comes later. */
    static <T> Outcome<T> start(Consumer<GamebaseDataCallback<T>> call) {
        Outcome<T> outcome = new Outcome<>();
        call.accept((data, e) -> {
            outcome.data = data;
            outcome.error = e;
            outcome.done = true;
        });
        return outcome;
    }

    static <T> Outcome<T> call(Consumer<GamebaseDataCallback<T>> call) {
        Outcome<T> outcome = start(call);
        // Blocks in await until the callback has set done, then hands back the filled outcome.
        await(() -> outcome.done);
        return outcome;
    }

    /** The error of a call that gives an AuthToken. */
    static GamebaseException loginError(Consumer<GamebaseDataCallback<AuthToken>> call) {
        return call(call).error;
    }

    static GamebaseException run(Consumer<GamebaseCallback> call) {
        // Adapts a plain completion callback to the data-callback form with a null Void result, so
        // the same Outcome handling yields its error.
        return AuthLoginTest.<Void>call(callback -> call.accept(e -> callback.onCallback(null, e))).error;
    }

    @Before
    public void setUp() throws Exception {
        server = GamebaseTestSupport.startGateway();
        authApi = new AuthApi(server);
        // The main activity is taken through its full lifecycle with setup, so the calls get a
        // live activity.
        activity = Robolectric.buildActivity(GamebaseMainActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /** A credential of the IdP with the token it gave. */
    static Map<String, Object> credential(String providerName, String accessToken) {
        Map<String, Object> credential = new HashMap<>();
        credential.put("provider_name", providerName);
        credential.put("access_token", accessToken);
        return credential;
    }

    /**
     * Logs in with the guest IdP and fails the test on any error. The caller must initialize
     * first.
     */
    static AuthToken loginAsGuest(Activity activity) {
        Outcome<AuthToken> login = call(cb -> AuthStaticWrapper.login(activity, "guest", null, cb));
        assertNull(login.error);
        return login.data;
    }

    @Test
    public void guestLoginReportsTheUserItsTokenAndItsIdP() {
        GamebaseTestSupport.initialize(activity, server);
        // The additional info may be read-only; an empty third IdP code means no third IdP.
        Outcome<AuthToken> login = call(cb -> AuthStaticWrapper.login(activity, "guest", Collections.singletonMap("thirdIdPCode", ""), cb));
        assertNull(login.error);
        // Checks that nothing mentioning 'providerName' was logged during the login with the empty
        // third IdP code.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("'providerName'")));
        AuthToken token = login.data;

        assertEquals(token.getUserId(), AuthStaticWrapper.getUserId());
        // The access token held by the client is one the server maps to the same user.
        assertEquals(token.getUserId(), authApi.userIdOf(AuthStaticWrapper.getAccessToken()));
        assertEquals("guest", AuthStaticWrapper.getLastLoggedInProvider());
        assertEquals(Collections.singletonList("guest"), AuthStaticWrapper.getAuthMappingList());
        // For the guest IdP, both the user id and the access token are the device's guest
        // identifier, and there is no profile.
        assertEquals(AuthProviderManager.getGuestIdentifier(), AuthStaticWrapper.getAuthProviderUserId("guest"));
        assertEquals(AuthProviderManager.getGuestIdentifier(), AuthStaticWrapper.getAuthProviderAccessToken("guest"));
        assertNull(AuthStaticWrapper.getAuthProviderProfile("guest"));
        assertNull(AuthStaticWrapper.getBanInfo());
    }

    @Test
    public void lastLoggedInProviderLogsInAgainWithTheStoredToken() {
        GamebaseTestSupport.initialize(activity, server);
        String userId = loginAsGuest(activity).getUserId();
        // Kept so the test can later check that the server retired it after the second login.
        String firstToken = AuthStaticWrapper.getAccessToken();

        // A new start: initialize again, the token only in preferences.
        GamebaseTestSupport.initialize(activity, server);
        assertNull(AuthStaticWrapper.getUserId());
        // A null error means success. The login uses the stored token, and the server gives a new
        // one.
        assertNull(loginError(cb -> AuthStaticWrapper.loginForLastLoggedInProvider(activity, null, cb)));
        assertEquals(userId, AuthStaticWrapper.getUserId());
        assertEquals(userId, authApi.userIdOf(AuthStaticWrapper.getAccessToken()));
        assertNull("the server retired the old token", authApi.userIdOf(firstToken));
    }

    @Test
    public void logoutExpiresTheTokenAndClearsTheLogin() {
        GamebaseTestSupport.initialize(activity, server);
        loginAsGuest(activity);
        String token = AuthStaticWrapper.getAccessToken();

        // run returns null when the callback got no error.
        assertNull(run(cb -> AuthStaticWrapper.logout(activity, cb)));
        assertNull(AuthStaticWrapper.getUserId());
        assertNull("the server expired the token", authApi.userIdOf(token));
        // No token is stored any more.
        assertEquals(3102, loginError(cb -> AuthStaticWrapper.loginForLastLoggedInProvider(activity, null, cb)).getCode());
    }

    @Test
    public void credentialLoginAndChangeLoginToTheUserOfAMappingTicket() {
        GamebaseTestSupport.initialize(activity, server);
        String deviceUser = loginAsGuest(activity).getUserId();
        // Logs out so the next login can belong to a different user.
        assertNull(run(cb -> AuthStaticWrapper.logout(activity, cb)));

        // A guest credential whose token is not the device's guest identifier logs in as a
        // different user.
        Outcome<AuthToken> login = call(cb -> AuthStaticWrapper.loginWithCredential(activity, credential("guest", "other-device"), cb));
        assertNull(login.error);
        assertNotEquals(deviceUser, login.data.getUserId());
        assertEquals(login.data.getUserId(), AuthStaticWrapper.getUserId());

        // This device's guest account is the other user's: the mapping gives a ticket.
        Map<String, Object> deviceGuest = credential("guest", AuthProviderManager.getGuestIdentifier());
        GamebaseException refused = loginError(cb -> AuthStaticWrapper.addMapping(activity, deviceGuest, cb));
        // The refused error is the value ForcingMappingTicket.from turns into a ticket below.
        assertEquals(AuthApi.MAPPED_TO_OTHER_USER, refused.getCode());

        // changeLogin with that ticket moves the session to the user who owns the device's guest
        // account.
        assertNull(loginError(cb -> AuthStaticWrapper.changeLogin(activity, ForcingMappingTicket.from(refused), cb)));
        assertEquals(deviceUser, AuthStaticWrapper.getUserId());
    }

    @Test
    public void withdrawnUsersGuestLoginMakesANewUser() {
        GamebaseTestSupport.initialize(activity, server);
        String userId = loginAsGuest(activity).getUserId();

        // After withdrawal, the device's guest login gives a user id different from the withdrawn
        // one, as the next assertion shows.
        assertNull(run(cb -> AuthStaticWrapper.withdraw(activity, cb)));
        assertNull(AuthStaticWrapper.getUserId());
        assertNotEquals(userId, loginAsGuest(activity).getUserId());
    }

    @Test
    public void temporaryWithdrawalIsRequestedThenCancelled() {
        GamebaseTestSupport.initialize(activity, server);
        String userId = loginAsGuest(activity).getUserId();

        Outcome<TemporaryWithdrawalInfo> request = call(AuthStaticWrapper::requestTemporaryWithdrawal);
        assertNull(request.error);
        // The grace period date must lie after the current time.
        assertTrue(request.data.getGracePeriodDate() > System.currentTimeMillis());
        assertTrue(authApi.isWithdrawalPending(userId));

        assertNull(run(AuthStaticWrapper::cancelTemporaryWithdrawal));
        assertFalse(authApi.isWithdrawalPending(userId));
        // Cancelling leaves the same user logged in.
        assertEquals(userId, AuthStaticWrapper.getUserId());
    }

    @Test
    public void beforeInitializeEachCallGivesTheNotInitializedError() {
        // An initialize whose launching fails leaves Gamebase not initialized.
        GamebaseCore.INSTANCE.activateApp(activity);
        GamebaseConfiguration unknownApp = new GamebaseConfiguration("unknown-app", "1.0.0", "GG");
        unknownApp.setServerUrl(server.getUrl());
        assertNotNull(AuthLoginTest.<LaunchingInfo>call(cb -> GamebaseCore.INSTANCE.initialize(activity, unknownApp, cb)).error);

        // Every auth entry point is tried, and each must answer through its callback with code 1.
        List<GamebaseException> errors = Arrays.asList(
                loginError(cb -> AuthStaticWrapper.login(activity, "guest", null, cb)),
                loginError(cb -> AuthStaticWrapper.loginForLastLoggedInProvider(activity, null, cb)),
                loginError(cb -> AuthStaticWrapper.loginWithCredential(activity, new HashMap<>(), cb)),
                run(cb -> AuthStaticWrapper.logout(activity, cb)),
                run(cb -> AuthStaticWrapper.withdraw(activity, cb)),
                call(AuthStaticWrapper::requestTemporaryWithdrawal).error,
                run(AuthStaticWrapper::cancelTemporaryWithdrawal));
        for (GamebaseException error : errors) {
            assertEquals(1, error.getCode());
        }
        assertNull(AuthStaticWrapper.getUserId());
    }

    @Test
    public void launchingStatusOutsideSuccessGives3701() throws Exception {
        // Takes the in-service launching reply and replaces only its status with 503
        // INSPECTING_SERVICE.
        JSONObject launching = GamebaseTestSupport.launchingInService()
                .put("status", new JSONObject("{code:503,message:'INSPECTING_SERVICE'}"));
        // try-with-resources closes this second gateway; the per-test server stays open until
        // tearDown.
        try (GatewayServer inspecting = GamebaseTestSupport.startGateway(launching)) {
            GamebaseTestSupport.initialize(activity, inspecting);

            // Both login paths answer 3701 while the launching status is outside success, and no
            // user ends up logged in.
            assertEquals(3701, loginError(cb -> AuthStaticWrapper.login(activity, "guest", null, cb)).getCode());
            assertEquals(3701, loginError(cb -> AuthStaticWrapper.loginForLastLoggedInProvider(activity, null, cb)).getCode());
            assertNull(AuthStaticWrapper.getUserId());
        }
    }

    @Test
    public void aSecondLoginWhileOneRunsGives3010() {
        GamebaseTestSupport.initialize(activity, server);
        // start is used instead of call so the first login is left running and the second one
        // overlaps it.
        Outcome<AuthToken> first = start(cb -> AuthStaticWrapper.login(activity, "guest", null, cb));
        assertEquals(3010, loginError(cb -> AuthStaticWrapper.login(activity, "guest", null, cb)).getCode());
        // The refusal leaves the first login's hold in place.
        assertEquals(3010, loginError(cb -> AuthStaticWrapper.login(activity, "guest", null, cb)).getCode());
        // The first login still finishes without error after the two refusals.
        await(() -> first.done);
        assertNull(first.error);
    }

    @Test
    public void bannedUsersLoginGivesTheBanWithItsInfo() throws Exception {
        GamebaseTestSupport.initialize(activity, server);
        String userId = loginAsGuest(activity).getUserId();
        // One day ahead in milliseconds: 86,400,000 = 24 × 60 × 60 × 1000.
        long endDate = System.currentTimeMillis() + 86_400_000L;
        authApi.ban(userId, "Cheating", endDate);

        // A new start: the server refuses the stored token with the ban.
        GamebaseTestSupport.initialize(activity, server);
        // Login with the stored token fails with the server's BANNED code, and the ban details
        // become readable.
        assertEquals(AuthApi.BANNED, loginError(cb -> AuthStaticWrapper.loginForLastLoggedInProvider(activity, null, cb)).getCode());
        BanInfo ban = AuthStaticWrapper.getBanInfo();
        assertEquals(userId, ban.getUserId());
        assertEquals("Cheating", ban.getMessage());
        assertEquals(endDate, ban.getEndDate());
        // The refusal dropped the token and the last provider.
        assertEquals(3103, loginError(cb -> AuthStaticWrapper.loginForLastLoggedInProvider(activity, null, cb)).getCode());

        // A fresh guest login is refused too, with the same user's ban info and no user logged in.
        assertEquals(AuthApi.BANNED, loginError(cb -> AuthStaticWrapper.login(activity, "guest", null, cb)).getCode());
        assertEquals(userId, AuthStaticWrapper.getBanInfo().getUserId());
        assertNull(AuthStaticWrapper.getUserId());
    }
}
