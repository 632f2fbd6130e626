/*
 * Exercises account mapping and account transfer through AuthStaticWrapper against a local
 * GatewayServer. The tests check both what the SDK reports and, through AuthApi, which user the
 * gateway records as owner of each IdP account. setUp serves a launching that lists a Facebook IdP
 * and initializes the SDK on a GamebaseMainActivity. Most tests then log in as guest or with a
 * credential before mapping. AuthLoginTest's start, call, run and loginError turn callbacks into
 * outcomes or errors, and refusedMapping and transferAccount unwrap the two results the tests
 * expect. The server is closed after each test.
 */
package com.pridalio.android.gamebase;

import static com.pridalio.android.gamebase.AuthLoginTest.call;
import static com.pridalio.android.gamebase.AuthLoginTest.credential;
import static com.pridalio.android.gamebase.AuthLoginTest.loginAsGuest;
import static com.pridalio.android.gamebase.AuthLoginTest.loginError;
import static com.pridalio.android.gamebase.AuthLoginTest.run;
import static com.pridalio.android.gamebase.AuthLoginTest.start;
import static com.pridalio.android.gamebase.GamebaseTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.pridalio.android.gamebase.AuthLoginTest.Outcome;
import com.pridalio.android.gamebase.activity.GamebaseMainActivity;
import com.pridalio.android.gamebase.auth.AuthProviderManager;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseException;

import gateway.AuthApi;
import gateway.GatewayServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/** Account mapping (guest and Facebook) and account transfer through AuthStaticWrapper against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AuthMappingTest {
    /**
     * Recreated in setUp and closed in tearDown, so no gateway state carries from one test to the
     * next.
     */
    private GatewayServer server;
    /**
     * Reads the gateway's records of users and of which user owns an IdP account.
     */
    private AuthApi authApi;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        JSONObject launching = GamebaseTestSupport.launchingInService();
        // The Facebook entry must be in the launching before the gateway starts, so the launching
        // info the SDK reads offers Facebook with a client id.
        launching.getJSONObject("idP").put("facebook", new JSONObject("{clientId:'fb-app'}"));
        server = GamebaseTestSupport.startGateway(launching);
        authApi = new AuthApi(server);
        // The Facebook sign-in is answered through this activity's results, so it is the main
        // activity taken through setup().
        activity = Robolectric.buildActivity(GamebaseMainActivity.class).setup().get();
        // Initialize reads the launching from the server started just above, so it must come after
        // startGateway.
        GamebaseTestSupport.initialize(activity, server);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void facebookMappedByProviderNameIsListedThenRemoved() {
        String userId = loginAsGuest(activity).getUserId();

        // start returns at once with an Outcome still pending, because a mapping by provider name
        // with no extra info waits for an interactive sign-in.
        Outcome<AuthToken> mapping = start(cb -> AuthStaticWrapper.addMapping(activity, "facebook", null, cb));
        // The Facebook sign-in screen answers through the activity's result.
        shadowOf(Looper.getMainLooper()).idle();
        // After idling the main looper, the sign-in request has been started; returning RESULT_OK
        // with no data completes it.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        await(() -> mapping.done);

        assertNull(mapping.error);
        assertEquals(userId, AuthStaticWrapper.getUserId());
        // The list keeps order: the provider logged in with comes first, then the mapped one.
        assertEquals(Arrays.asList("guest", "facebook"), AuthStaticWrapper.getAuthMappingList());
        String facebookToken = AuthStaticWrapper.getAuthProviderAccessToken("facebook");
        // The gateway owner check shows the Facebook account joined the existing guest user rather
        // than creating a new one.
        assertEquals(userId, authApi.ownerOf("facebook", facebookToken));
        assertNotNull(AuthStaticWrapper.getAuthProviderUserId("facebook"));
        assertEquals(facebookToken, GamebaseAuthImpl.getInstance().getProviderAccessToken("facebook"));
        assertNotNull(AuthStaticWrapper.getAuthProviderProfile("facebook"));

        // run gives the callback's error, so null means the removal succeeded.
        assertNull(run(cb -> AuthStaticWrapper.removeMapping(activity, "facebook", cb)));
        assertEquals(Collections.singletonList("guest"), AuthStaticWrapper.getAuthMappingList());
        // Removal clears both sides: the gateway no longer owns the token, and the SDK drops its
        // local Facebook token.
        assertNull(authApi.ownerOf("facebook", facebookToken));
        assertNull("signed out of Facebook", AuthStaticWrapper.getAuthProviderAccessToken("facebook"));
    }

    @Test
    public void facebookMappedByCredentialIsListed() {
        String userId = loginAsGuest(activity).getUserId();

        // A credential map carries the token directly, so no sign-in screen opens and loginError
        // can block until the callback.
        assertNull(loginError(cb -> AuthStaticWrapper.addMapping(activity, credential("facebook", "fb-token"), cb)));
        assertEquals(Arrays.asList("guest", "facebook"), AuthStaticWrapper.getAuthMappingList());
        assertEquals(userId, authApi.ownerOf("facebook", "fb-token"));
    }

    /** The ticket of a mapping refused because the IdP account is another user's. */
    private ForcingMappingTicket refusedMapping(Outcome<AuthToken> mapping, String owner) {
        // A refusal must carry MAPPED_TO_OTHER_USER, and the ticket built from that error must
        // hold an access token of the account's current owner.
        assertEquals(AuthApi.MAPPED_TO_OTHER_USER, mapping.error.getCode());
        ForcingMappingTicket ticket = ForcingMappingTicket.from(mapping.error);
        assertEquals(owner, authApi.userIdOf(ticket.accessToken));
        return ticket;
    }

    @Test
    public void anotherUsersAccountGivesATicketThatForcesTheMappingInEachForm() {
        // The device's guest account and two Facebook accounts are the first user's.
        String first = loginAsGuest(activity).getUserId();
        // Kept to check later that forcing moves this device's guest account to the second user.
        String guest = AuthProviderManager.getGuestIdentifier();
        // Both Facebook tokens are mapped to the first user, so later mappings of them by anyone
        // else are refused.
        for (String token : Arrays.asList("fb-1", "fb-2")) {
            assertNull(loginError(cb -> AuthStaticWrapper.addMapping(activity, credential("facebook", token), cb)));
        }
        assertNull(run(cb -> AuthStaticWrapper.logout(activity, cb)));
        // A guest credential with a different identifier makes a second, distinct user; the test
        // mapping is run as this user.
        String second = AuthLoginTest.<AuthToken>call(cb -> AuthStaticWrapper.loginWithCredential(activity, credential("guest", "other-device"), cb)).data.getUserId();

        // A refusal sets forceLogin. While it is set, a mapping by the name of the provider logged
        // in with (guest) runs its IdP login and mapping at once, forced or not.
        Map<String, Object> fb2 = credential("facebook", "fb-2");
        // The credential form is refused first, and its ticket is kept for later forcing.
        ForcingMappingTicket byCredential = refusedMapping(call(cb -> AuthStaticWrapper.addMapping(activity, fb2, cb)), first);
        ForcingMappingTicket byName = refusedMapping(call(cb -> AuthStaticWrapper.addMapping(activity, "guest", null, cb)), first);
        assertEquals("guest", byName.idPCode);
        // Forcing by name with the ticket's key moves the guest account: ownerOf("guest", guest)
        // changes from first to second.
        assertNull(loginError(cb -> AuthStaticWrapper.addMappingForcibly(activity, "guest", byName.forcingMappingKey, null, cb)));
        assertEquals(second, authApi.ownerOf("guest", guest));

        // The credential form's key, taken before the guest forcing, still forces its own mapping
        // afterwards.
        assertNull(loginError(cb -> AuthStaticWrapper.addMappingForcibly(activity, fb2, byCredential.forcingMappingKey, cb)));
        assertEquals(second, authApi.ownerOf("facebook", "fb-2"));

        ForcingMappingTicket ticket = refusedMapping(call(cb -> AuthStaticWrapper.addMapping(activity, credential("facebook", "fb-1"), cb)), first);
        assertEquals("facebook", ticket.idPCode);
        // The third form passes the whole ticket, so no key or credential is given separately.
        assertNull(loginError(cb -> AuthStaticWrapper.addMappingForcibly(activity, ticket, cb)));
        assertEquals(second, authApi.ownerOf("facebook", "fb-1"));
        // Forcing mappings never changes the logged-in user; the session stays with the second
        // user.
        assertEquals(second, AuthStaticWrapper.getUserId());
    }

    /**
     * Fails the test on any error, so callers get only a successful TransferAccountInfo.
     */
    private TransferAccountInfo transferAccount(Outcome<TransferAccountInfo> outcome) {
        assertNull(outcome.error);
        return outcome.data;
    }

    @Test
    public void transferAccountIsIssuedQueriedAndRenewed() {
        loginAsGuest(activity);

        TransferAccountInfo issued = transferAccount(call(AuthStaticWrapper::issueTransferAccount));
        assertNotNull(issued.getAccountPassword());
        // Querying returns the account just issued, not a new one.
        assertEquals(issued.getAccountId(), transferAccount(call(AuthStaticWrapper::queryTransferAccount)).getAccountId());

        // An auto renewal replaces both the id and the password.
        TransferAccountInfo renewed = transferAccount(call(cb -> AuthStaticWrapper.renewTransferAccount(
                TransferAccountRenewConfiguration.newAutoRenewConfiguration(), cb)));
        assertNotEquals(issued.getAccountId(), renewed.getAccountId());
        assertNotEquals(issued.getAccountPassword(), renewed.getAccountPassword());

        // A manual renewal sets the chosen id, which the following query then returns.
        transferAccount(call(cb -> AuthStaticWrapper.renewTransferAccount(
                TransferAccountRenewConfiguration.newManualRenewConfiguration("my-id", "my-password"), cb)));
        assertEquals("my-id", transferAccount(call(AuthStaticWrapper::queryTransferAccount)).getAccountId());
    }

    /** The user on another device, logged out again once it has the transfer account. */
    private String userWithTransferAccount(String accountId, String password) {
        // This user comes from a guest credential unlike setUp's device, so the later transfer
        // shows this device's guest account moving to it.
        String userId = AuthLoginTest.<AuthToken>call(cb -> AuthStaticWrapper.loginWithCredential(activity, credential("guest", "old-device"), cb)).data.getUserId();
        transferAccount(call(cb -> AuthStaticWrapper.renewTransferAccount(
                TransferAccountRenewConfiguration.newManualRenewConfiguration(accountId, password), cb)));
        // Logging out leaves the device with no user, so the transfer itself must do the login.
        assertNull(run(cb -> AuthStaticWrapper.logout(activity, cb)));
        return userId;
    }

    @Test
    public void transferAccountLogsThisDeviceInAsItsUser() {
        String userId = userWithTransferAccount("my-id", "my-password");

        // The transfer logs in as the account's user, through the guest provider, and binds this
        // device's guest identifier to that user.
        assertNull(loginError(cb -> AuthStaticWrapper.transferAccountWithIdPLogin("my-id", "my-password", cb)));
        assertEquals(userId, AuthStaticWrapper.getUserId());
        assertEquals("guest", AuthStaticWrapper.getLastLoggedInProvider());
        assertEquals(userId, authApi.ownerOf("guest", AuthProviderManager.getGuestIdentifier()));
    }

    @Test
    public void transferWithAWrongPasswordFails() {
        userWithTransferAccount("my-id", "my-password");

        // A wrong password fails with WRONG_TRANSFER_ACCOUNT and no login happens, so the user id
        // stays null.
        assertEquals(AuthApi.WRONG_TRANSFER_ACCOUNT,
                loginError(cb -> AuthStaticWrapper.transferAccountWithIdPLogin("my-id", "wrong", cb)).getCode());
        assertNull(AuthStaticWrapper.getUserId());
    }

    @Test
    public void mappingWhileLoggedOutGivesNotLoggedIn() {
        // setUp initializes but never logs in, so each of the four calls runs with no user.
        for (GamebaseException error : Arrays.asList(
                loginError(cb -> AuthStaticWrapper.addMapping(activity, "facebook", null, cb)),
                loginError(cb -> AuthStaticWrapper.addMapping(activity, credential("facebook", "fb-token"), cb)),
                loginError(cb -> AuthStaticWrapper.addMappingForcibly(activity, "facebook", "key", null, cb)),
                run(cb -> AuthStaticWrapper.removeMapping(activity, "facebook", cb)))) {
            // Every form reports the same code, including removeMapping, whose error comes from
            // run rather than loginError.
            assertEquals(2, error.getCode());
        }
    }
}
