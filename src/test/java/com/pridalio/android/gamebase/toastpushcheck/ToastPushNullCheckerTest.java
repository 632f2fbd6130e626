/*
 * Robolectric tests of ToastPushNullChecker, which forwards push calls to a GamebaseToastPush and
 * answers through Gamebase callbacks. The gateway server starts once per class and every test
 * reuses it. A push server starts before each test with the launching data's push app key and
 * stops after it. Each setUp builds a fresh activity, initializes Gamebase and takes the push
 * instance that initialize created. The tests cover registration, token and agreement queries, how
 * long options persist, the system notification setting, a push server error passing through, and
 * the codes for missing push or null arguments.
 */
package com.pridalio.android.gamebase.toastpushcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

import com.cynovio.android.push.CynoVioPushException;
import com.cynovio.android.push.api.PushServerSetup;
import com.cynovio.android.push.api.ResultCode;
import com.cynovio.android.push.server.PushServer;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseCore;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseTestSupport;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo;
import com.pridalio.android.gamebase.toastpush.GamebaseToastPush;

import gateway.GatewayServer;
import gateway.LaunchingApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pushtoken.PushTokenService;

/**
 * The push calls over the GamebaseToastPush that GamebaseCore.initialize makes from the launching
 * info's push app key, against the gateway and push stand-ins (see PushServerSetup). The gateway's
 * client needs Robolectric's default security provider (Conscrypt), so the push server starts in
 * each test, where its TLS is Conscrypt's too.
 */
@RunWith(RobolectricTestRunner.class)
public class ToastPushNullCheckerTest {
    private PushServer pushServer;
    /**
     * Static because it outlives each test: created in startGateway and closed in stopGateway.
     */
    private static GatewayServer gateway;

    private Activity activity;
    private GamebaseToastPush push;

    @BeforeClass
    public static void startGateway() throws Exception {
        gateway = GamebaseTestSupport.startGateway();
    }

    @AfterClass
    public static void stopGateway() throws Exception {
        gateway.close();
    }

    @Before
    public void setUp() throws Exception {
        // Keyed by the same push app key that the launching data hands to Gamebase.
        pushServer = PushServerSetup.start(GamebaseTestSupport.launchingInService().getJSONObject("appKeys").getString("push"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GamebaseTestSupport.initialize(activity, gateway);
        // Read only after initialize, which creates the push instance.
        push = GamebaseCore.getInstance().getToastPush();
    }

    @After
    public void stopPushServer() throws Exception {
        // Matches the per-test start, so no push server outlives its test.
        PushServerSetup.stop(pushServer);
    }

    @Test
    public void registerPushThenQueriesGiveTheDevicesTokenAndAgreements() {
        Result<Void> registered = new Result<>();
        // The three flags (true, true, false) come back below as push enabled, ad agreement and
        // night ad agreement.
        ToastPushNullChecker.registerPush(push, activity, new PushConfiguration(true, true, false), registered);
        assertNull(registered.await().error);

        Result<GamebasePushTokenInfo> tokenInfo = new Result<>();
        ToastPushNullChecker.queryTokenInfo(push, activity, tokenInfo);
        // The token reported is the one PushTokenService holds for this activity.
        assertEquals(PushTokenService.getToken(activity), tokenInfo.await().data.getToken());
        assertEquals("FCM", tokenInfo.data.getPushType());

        Result<PushConfiguration> configuration = new Result<>();
        ToastPushNullChecker.queryPushConfiguration(push, activity, configuration);
        PushConfiguration agreements = configuration.await().data;
        assertTrue(agreements.getPushEnabled());
        assertTrue(agreements.getAdAgreement());
        assertFalse(agreements.getAdAgreementNight());
    }

    @Test
    public void registeredOptionsStayUntilOtherOptionsAreRegistered() {
        Result<Void> registered = new Result<>();
        // The option flags (true, false, true) come back below as foreground, badge and sound.
        ToastPushNullChecker.registerPushWithOptions(push, activity, new PushConfiguration(true, false, true),
                new GamebaseNotificationOptions(true, false, true), registered);
        assertNull(registered.await().error);
        // registerPush registers no options, so the ones above stay.
        Result<Void> again = new Result<>();
        ToastPushNullChecker.registerPush(push, activity, new PushConfiguration(false, false, false), again);
        assertNull(again.await().error);

        GamebaseNotificationOptions options = ToastPushNullChecker.getNotificationOptions(push, activity);
        assertTrue(options.getForegroundEnabled());
        assertFalse(options.getBadgeEnabled());
        assertTrue(options.getSoundEnabled());
    }

    @Test
    public void notificationAllowedFollowsTheSystemSetting() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications turned off at the system level, queryNotificationAllowed must answer
        // false.
        shadowOf(manager).setNotificationsEnabled(false);
        Result<Boolean> allowed = new Result<>();
        ToastPushNullChecker.queryNotificationAllowed(push, activity, allowed);
        assertFalse(allowed.await().data);
    }

    @Test
    public void unregisteredTokenGivesThePushServersCode() {
        // This test's app install has a token of its own that nothing registered yet.
        Result<PushConfiguration> unregistered = new Result<>();
        ToastPushNullChecker.queryPushConfiguration(push, activity, unregistered);
        // The push server's NOT_FOUND code passes through as the Gamebase error code, with the
        // push library's exception kept as the cause.
        assertEquals(ResultCode.NOT_FOUND, unregistered.await().error.getCode());
        assertTrue(unregistered.error.getCause() instanceof CynoVioPushException);
    }

    @Test
    public void withoutAPushAppKeyGamebaseStartsAndPushIsNotInitialized() throws Exception {
        JSONObject launching = GamebaseTestSupport.launchingInService();
        // Removes the push key from a fresh copy of the launching data, which a separate server
        // serves so the shared gateway keeps the normal data.
        launching.getJSONObject("appKeys").remove("push");
        try (GatewayServer noPush = new GatewayServer()) {
            new LaunchingApi(noPush).putApp(GamebaseTestSupport.APP_ID, launching);
            // Initialization still succeeds. The extra server is closed right after, since only
            // initialize uses it.
            GamebaseTestSupport.initialize(activity, noPush);
        }
        Result<Void> registered = new Result<>();
        ToastPushNullChecker.registerPush(GamebaseCore.getInstance().getToastPush(), activity,
                new PushConfiguration(true, false, false), registered);
        // The push instance of an app without a push key answers registration with code 1.
        assertEquals(1, registered.await().error.getCode());
    }

    @Test
    public void nullArgumentsGiveCode3AndNoPushGivesCode1() {
        Result<GamebasePushTokenInfo> noActivity = new Result<>();
        // A null activity gives code 3 through the callback rather than an exception.
        ToastPushNullChecker.queryTokenInfo(push, null, noActivity);
        assertEquals(3, noActivity.await().error.getCode());

        Result<Void> noOptions = new Result<>();
        ToastPushNullChecker.registerPushWithOptions(push, activity, new PushConfiguration(true, false, false), null, noOptions);
        assertEquals(3, noOptions.await().error.getCode());

        Result<Boolean> noPush = new Result<>();
        ToastPushNullChecker.queryNotificationAllowed(null, activity, noPush);
        // A missing push instance gives code 1, with data false rather than null for the Boolean
        // query.
        assertEquals(1, noPush.await().error.getCode());
        assertFalse(noPush.data);

        Result<Void> noPushRegister = new Result<>();
        ToastPushNullChecker.registerPush(null, activity, new PushConfiguration(true, false, false), noPushRegister);
        assertEquals(1, noPushRegister.await().error.getCode());
        // getNotificationOptions answers directly and returns null when there is no push instance.
        assertNull(ToastPushNullChecker.getNotificationOptions(null, activity));
    }

    /**
     * Results come on the main thread, so waiting runs the main looper.
     */
    private static final class Result<T> implements GamebaseCallback, GamebaseDataCallback<T> {
        /**
         * Set last in onCallback, so a waiter that sees it also sees data and error.
         */
        private boolean done;
        private T data;
        private GamebaseException error;

        @Override
        public void onCallback(GamebaseException exception) {
            // Delegating with null data lets one Result type serve both callback interfaces.
            onCallback(null, exception);
        }

        @Override
        public void onCallback(T data, GamebaseException exception) {
            this.data = data;
            this.error = exception;
            done = true;
        }

        Result<T> await() {
            GamebaseTestSupport.await(() -> done);
            return this;
        }
    }
}
