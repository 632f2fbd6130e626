/*
 * Runs Facebook and Play Games v2 logins end to end under Robolectric, against a GatewayServer
 * whose launching info adds both IdPs to the in-service app of GamebaseTestSupport. setUp builds
 * the server and a GamebaseMainActivity, but each test calls initialize itself, so a test can
 * change the launching info or the app's meta-data before initializing. Facebook logins and
 * mappings go through facebook(), which waits for the login screen started for result and feeds it
 * a result code; Play Games logins start no screen and go through AuthLoginTest.call. Assertions
 * compare the session with what AuthApi reports from the server.
 */
package com.pridalio.android.gamebase;

import static com.pridalio.android.gamebase.AuthLoginTest.call;
import static com.pridalio.android.gamebase.AuthLoginTest.run;
import static com.pridalio.android.gamebase.GamebaseTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.games.GamesSignInClient;
import com.pridalio.android.gamebase.AuthLoginTest.Outcome;
import com.pridalio.android.gamebase.activity.GamebaseMainActivity;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.facebook.config.FacebookProfile;
import com.pridalio.android.gamebase.auth.gpgs_v2.config.GpgsPlayerProfile;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;

import gateway.AuthApi;
import gateway.GatewayServer;
import gateway.LaunchingApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.function.Consumer;

/** Login with Facebook and Play Games v2 through AuthStaticWrapper, their stand-ins and the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IdPLoginTest {
    /**
     * Created in setUp and closed in tearDown, so no registered app or user carries over from one
     * test to the next.
     */
    private GatewayServer server;
    /**
     * Reads the server's records: ownerOf gives the Gamebase user that owns an IdP account, and
     * userIdOf gives the user of a Gamebase access token.
     */
    private AuthApi authApi;
    /**
     * The facebook entry inside the launching info's idP object, kept so a test can remove its
     * clientId before it initializes.
     */
    private JSONObject facebook;
    /**
     * Built with setup(), so it is created, started and resumed; the Facebook login screen's
     * result is fed back to it.
     */
    private GamebaseMainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new GatewayServer();
        JSONObject launching = GamebaseTestSupport.launchingInService();
        facebook = new JSONObject().put("clientId", "fb-app");
        // launchingInService already holds the guest IdP in idP; Facebook gets clientId fb-app and
        // gpgs_v2 gets a server client id.
        launching.getJSONObject("idP").put("facebook", facebook).put("gpgs_v2", new JSONObject().put("clientId", "gpgs-server-client"));
        // Registered under APP_ID, the app id that GamebaseTestSupport.configuration sends, so
        // initialize reads this launching info.
        new LaunchingApi(server).putApp(GamebaseTestSupport.APP_ID, launching);
        authApi = new AuthApi(server);
        activity = Robolectric.buildActivity(GamebaseMainActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /** Logs in with Facebook; its login screen answers resultCode through GamebaseMainActivity. */
    private Outcome<AuthToken> facebookLogin(int resultCode) {
        // The extra-params map is null, so the login runs with no additional options.
        return facebook(cb -> AuthStaticWrapper.login(activity, "facebook", null, cb), resultCode);
    }

    /** Runs a Facebook login or mapping; its login screen answers resultCode through GamebaseMainActivity. */
    private Outcome<AuthToken> facebook(Consumer<GamebaseDataCallback<AuthToken>> call, int resultCode) {
        // done is set last in the callback, so a wait on done sees data and error already stored.
        Outcome<AuthToken> outcome = new Outcome<>();
        call.accept((token, e) -> {
            outcome.data = token;
            outcome.error = e;
            outcome.done = true;
        });
        // Stops waiting on either event: if the callback fires first, for example with an error
        // before any screen, the assert below fails and shows that error.
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null || outcome.done);
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no login screen: " + outcome.error, screen);
        // The started screen must carry the Facebook SDK's login action and LoginManager's request
        // code, so the result fed back reaches Facebook's handler.
        assertEquals(LoginManager.LOGIN_ACTION, screen.intent.getAction());
        assertEquals(LoginManager.LOGIN_REQUEST_CODE, screen.requestCode);
        // No data intent comes back; the tests expect RESULT_OK to finish the sign-in and
        // RESULT_CANCELED to cancel it.
        shadowOf(activity).receiveResult(screen.intent, resultCode, null);
        await(() -> outcome.done);
        return outcome;
    }

    @Test
    public void facebookLoginGoesThroughTheLoginScreenThenIdPLoginAndLogoutEndsTheFacebookSession() {
        GamebaseTestSupport.initialize(activity, server);

        Outcome<AuthToken> login = facebookLogin(Activity.RESULT_OK);

        assertNull(login.error);
        // After login the Facebook SDK holds a current access token, and its token string is the
        // key the server stores the account under.
        AccessToken facebookToken = AccessToken.getCurrentAccessToken();
        // The same Gamebase user must own both the Facebook account on the server and the access
        // token Gamebase keeps locally.
        assertEquals(login.data.getUserId(), authApi.ownerOf("facebook", facebookToken.getToken()));
        assertEquals(login.data.getUserId(), authApi.userIdOf(AuthStaticWrapper.getAccessToken()));
        assertEquals(Collections.singletonList("facebook"), AuthStaticWrapper.getAuthMappingList());
        assertEquals("facebook", AuthStaticWrapper.getLastLoggedInProvider());
        assertEquals(facebookToken.getUserId(), AuthStaticWrapper.getAuthProviderUserId("facebook"));
        // Asked as "Facebook" with a capital F while other lookups use "facebook"; the test
        // expects the profile anyway.
        AuthProviderProfile profile = AuthStaticWrapper.getAuthProviderProfile("Facebook");
        assertTrue(profile instanceof FacebookProfile);
        assertEquals(facebookToken.getUserId(), profile.getUserId());
        // The expected name is "Local user " followed by the Facebook user id, as the Facebook SDK
        // in this build reports it.
        assertEquals("Local user " + facebookToken.getUserId(), profile.get("name"));

        // run returns the callback's error or null; logout must also clear the Facebook token and
        // the stored provider profile.
        assertNull(run(cb -> AuthStaticWrapper.logout(activity, cb)));
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(AuthStaticWrapper.getAuthProviderProfile("facebook"));

        // Logs in again so there is a Facebook account to withdraw; withdraw must clear the user
        // id and the token and remove the account's owner on the server.
        assertNull(facebookLogin(Activity.RESULT_OK).error);
        String account = AccessToken.getCurrentAccessToken().getToken();
        assertNull(run(cb -> AuthStaticWrapper.withdraw(activity, cb)));
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(AuthStaticWrapper.getUserId());
        assertNull(authApi.ownerOf("facebook", account));
    }

    @Test
    public void playGamesV2SignsInWithoutAScreenAndLogsInWithItsServerAuthCode() {
        GamebaseTestSupport.initialize(activity, server);

        // call waits for the callback and returns its Outcome; no screen has to be answered.
        Outcome<AuthToken> login = call(cb -> AuthStaticWrapper.login(activity, "gpgs_v2", null, cb));

        assertNull(login.error);
        // No activity was started for result, so Play Games signed in without showing a screen.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        assertEquals(login.data.getUserId(), authApi.userIdOf(AuthStaticWrapper.getAccessToken()));
        assertEquals(Collections.singletonList("gpgs_v2"), AuthStaticWrapper.getAuthMappingList());
        AuthProviderProfile profile = AuthStaticWrapper.getAuthProviderProfile("gpgs_v2");
        assertTrue(profile instanceof GpgsPlayerProfile);
        // The provider user id Gamebase reports equals the player id in the Play Games profile.
        assertEquals(((GpgsPlayerProfile) profile).getPlayerId(), AuthStaticWrapper.getAuthProviderUserId("gpgs_v2"));
        assertEquals("Player " + profile.getUserId(), ((GpgsPlayerProfile) profile).getDisplayName());

        // Signed in already: the next login asks for a new server auth code only.
        assertNull(run(cb -> AuthStaticWrapper.logout(activity, cb)));
        // Logging in again after logout must give back the same provider user id as the first
        // sign-in.
        Outcome<AuthToken> again = call(cb -> AuthStaticWrapper.login(activity, "gpgs_v2", null, cb));
        assertNull(again.error);
        assertEquals(profile.getUserId(), AuthStaticWrapper.getAuthProviderUserId("gpgs_v2"));
    }

    /**
     * The IdP stand-ins answer whose token or server auth code it is: a returning Facebook or Play Games
     * user logs in to the first login's user, mapping that Facebook user to another user is refused, and
     * another Facebook user gets another user.
     */
    @Test
    public void aReturningIdPUserLogsInToTheSameUser() {
        GamebaseTestSupport.initialize(activity, server);
        // First Facebook user; logging out and in again with the same account must return this
        // same user.
        String facebookUser = facebookLogin(Activity.RESULT_OK).data.getUserId();
        assertNull(run(cb -> AuthStaticWrapper.logout(activity, cb)));
        assertEquals(facebookUser, facebookLogin(Activity.RESULT_OK).data.getUserId());
        assertNull(run(cb -> AuthStaticWrapper.logout(activity, cb)));

        // The explicit type argument is needed because .data is read straight off the call, which
        // leaves no target type to infer AuthToken from.
        String gpgsUser = AuthLoginTest.<AuthToken>call(cb -> AuthStaticWrapper.login(activity, "gpgs_v2", null, cb)).data.getUserId();
        assertNull(run(cb -> AuthStaticWrapper.logout(activity, cb)));
        assertEquals(gpgsUser, AuthLoginTest.<AuthToken>call(cb -> AuthStaticWrapper.login(activity, "gpgs_v2", null, cb)).data.getUserId());
        // Each IdP's first login makes its own user, so the Facebook and Play Games users differ.
        assertNotEquals(facebookUser, gpgsUser);

        // Logged in as the Play Games user, mapping a Facebook account that already belongs to
        // facebookUser is refused with MAPPED_TO_OTHER_USER; the mapping also opens the login
        // screen, hence facebook().
        Outcome<AuthToken> mapping = facebook(cb -> AuthStaticWrapper.addMapping(activity, "facebook", null, cb), Activity.RESULT_OK);
        assertEquals(AuthApi.MAPPED_TO_OTHER_USER, mapping.error.getCode());

        // Clearing this preferences file makes the next Facebook sign-in yield another account, as
        // the asserts below expect.
        activity.getSharedPreferences("com.facebook.stand_in", Activity.MODE_PRIVATE).edit().clear().commit();
        // The Play Games user is still logged in after the refused mapping, so it is logged out
        // before the fresh Facebook login.
        assertNull(run(cb -> AuthStaticWrapper.logout(activity, cb)));
        String otherFacebookUser = facebookLogin(Activity.RESULT_OK).data.getUserId();
        assertNotEquals(facebookUser, otherFacebookUser);
        assertNotEquals(gpgsUser, otherFacebookUser);
    }

    @Test
    public void aSignInCancelledOnTheIdPIsTheUserCancelledError() {
        GamebaseTestSupport.initialize(activity, server);

        Outcome<AuthToken> facebookCancelled = facebookLogin(Activity.RESULT_CANCELED);
        // Makes the next Play Games sign-in end as cancelled.
        GamesSignInClient.cancelNextSignIn();
        GamebaseException gpgsCancelled = AuthLoginTest.loginError(cb -> AuthStaticWrapper.login(activity, "gpgs_v2", null, cb));

        // Both cancellations must give code 3001 and leave no Facebook token and no logged-in
        // user.
        assertEquals(3001, facebookCancelled.error.getCode());
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals(3001, gpgsCancelled.getCode());
        assertNull(AuthStaticWrapper.getUserId());
    }

    @Test
    public void facebookTakesTheClientIdFromTheConsoleElseTheMetaDataElseFailsToInitialize() {
        // With no clientId from the launching info, the Facebook login must still succeed, using
        // the app meta-data com.facebook.sdk.ApplicationId as the test name states.
        facebook.remove("clientId");
        GamebaseTestSupport.initialize(activity, server);
        assertNull(facebookLogin(Activity.RESULT_OK).error);
        assertNull(run(cb -> AuthStaticWrapper.logout(activity, cb)));

        // Removes the meta-data entry from the app's package info, so a second initialize finds a
        // client id in neither place.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove("com.facebook.sdk.ApplicationId");
        GamebaseTestSupport.initialize(activity, server);
        GamebaseException error = AuthLoginTest.loginError(cb -> AuthStaticWrapper.login(activity, "facebook", null, cb));

        // With no client id the login fails with 3006 wrapping a cause of 3999, and no login
        // screen is started.
        assertEquals(3006, error.getCode());
        assertEquals(3999, ((GamebaseException) error.getCause()).getCode());
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }
}
