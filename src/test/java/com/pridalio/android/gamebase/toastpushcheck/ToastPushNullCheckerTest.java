package com.pridalio.android.gamebase.toastpushcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.cynovio.android.push.CynoVioPushException;
import com.cynovio.android.push.api.PushServerSetup;
import com.cynovio.android.push.api.ResultCode;
import com.cynovio.android.push.server.PushServer;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo;
import com.pridalio.android.gamebase.toastpush.GamebaseToastPush;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.io.IOException;
import java.util.Locale;

import pushtoken.PushTokenService;

/**
 * The push calls over a GamebaseToastPush made as GamebaseCore.initialize makes it, against the
 * stand-in push server (see PushServerSetup).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's own TLS; Conscrypt as first provider breaks its EC groups
public class ToastPushNullCheckerTest {
    private static final String APP_KEY = "push-app-key";

    private static PushServer server;

    private Activity activity;
    private GamebaseToastPush push;

    @BeforeClass
    public static void startServer() throws IOException {
        server = PushServerSetup.start(APP_KEY);
    }

    @AfterClass
    public static void stopServer() throws IOException {
        PushServerSetup.stop(server);
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PreferencesUtil.initialize(activity);
        push = newPush(APP_KEY);
        assertNull(push.initialize(activity));
    }

    @Test
    public void registerPushThenQueriesGiveTheDevicesTokenAndAgreements() throws Exception {
        Result<Void> registered = new Result<>();
        ToastPushNullChecker.registerPush2(push, activity, new PushConfiguration(true, true, false), registered);
        assertNull(registered.await().error);

        Result<GamebasePushTokenInfo> tokenInfo = new Result<>();
        ToastPushNullChecker.queryTokenInfo2(push, activity, tokenInfo);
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
    public void registeredOptionsStayUntilOtherOptionsAreRegistered() throws Exception {
        Result<Void> registered = new Result<>();
        ToastPushNullChecker.registerPushWithOptions(push, activity, new PushConfiguration(true, false, false),
                new GamebaseNotificationOptions(true, false, true), registered);
        assertNull(registered.await().error);
        // registerPush2 registers no options, so the ones above stay.
        Result<Void> again = new Result<>();
        ToastPushNullChecker.registerPush2(push, activity, new PushConfiguration(false, false, false), again);
        assertNull(again.await().error);

        GamebaseNotificationOptions options = ToastPushNullChecker.getNotificationOptions2(push, activity);
        assertTrue(options.getForegroundEnabled());
        assertFalse(options.getBadgeEnabled());
        assertTrue(options.getSoundEnabled());
    }

    @Test
    public void notificationAllowedFollowsTheSystemSetting() throws Exception {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).setNotificationsEnabled(false);
        Result<Boolean> allowed = new Result<>();
        ToastPushNullChecker.queryNotificationAllowed2(push, activity, allowed);
        assertFalse(allowed.await().data);

        shadowOf(manager).setNotificationsEnabled(true);
        Result<Boolean> allowedAgain = new Result<>();
        ToastPushNullChecker.queryNotificationAllowed2(push, activity, allowedAgain);
        assertTrue(allowedAgain.await().data);
    }

    @Test
    public void pushServerAndSetupFailuresComeBackAsErrors() throws Exception {
        // Nothing registered for this device yet: the push server's own code, with its failure.
        Result<PushConfiguration> unregistered = new Result<>();
        ToastPushNullChecker.queryPushConfiguration(push, activity, unregistered);
        assertEquals(ResultCode.NOT_FOUND, unregistered.await().error.getCode());
        assertTrue(unregistered.error.getCause() instanceof CynoVioPushException);

        // No push app key from launching: initialize fails and the module stays unusable.
        GamebaseToastPush withoutKey = newPush("");
        assertEquals(3, withoutKey.initialize(activity).getCode());
        Result<Void> registered = new Result<>();
        ToastPushNullChecker.registerPush2(withoutKey, activity, new PushConfiguration(true, false, false), registered);
        assertEquals(1, registered.await().error.getCode());

        push.release();
        Result<GamebasePushTokenInfo> released = new Result<>();
        ToastPushNullChecker.queryTokenInfo2(push, activity, released);
        assertEquals(1, released.await().error.getCode());
    }

    @Test
    public void nullArgumentsGiveCode3AndNoPushGivesCode1() throws Exception {
        Result<GamebasePushTokenInfo> noActivity = new Result<>();
        ToastPushNullChecker.queryTokenInfo2(push, null, noActivity);
        assertEquals(3, noActivity.await().error.getCode());

        Result<Void> noOptions = new Result<>();
        ToastPushNullChecker.registerPushWithOptions(push, activity, new PushConfiguration(true, false, false), null, noOptions);
        assertEquals(3, noOptions.await().error.getCode());

        Result<Boolean> noPush = new Result<>();
        ToastPushNullChecker.queryNotificationAllowed2(null, activity, noPush);
        assertEquals(1, noPush.await().error.getCode());
        assertFalse(noPush.data);

        Result<Void> noPushRegister = new Result<>();
        ToastPushNullChecker.registerPush2(null, activity, new PushConfiguration(true, false, false), noPushRegister);
        assertEquals(1, noPushRegister.await().error.getCode());
        assertNull(ToastPushNullChecker.getNotificationOptions2(null, activity));
    }

    /**
     * As GamebaseCore.initialize builds it from the configuration's push type and zone.
     */
    private static GamebaseToastPush newPush(String appKey) {
        String pushType = "fcm";
        return new GamebaseToastPush(pushType.toUpperCase(Locale.ROOT),
                new GamebaseToastPushInitSettings(appKey, pushType, "real"));
    }

    /**
     * Results come on the main thread, so waiting runs the main looper.
     */
    private static final class Result<T> implements GamebaseCallback, GamebaseDataCallback<T> {
        private boolean done;
        private T data;
        private GamebaseException error;

        @Override
        public void onCallback(GamebaseException exception) {
            onCallback(null, exception);
        }

        @Override
        public void onCallback(T data, GamebaseException exception) {
            this.data = data;
            this.error = exception;
            done = true;
        }

        Result<T> await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10_000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            assertTrue(done);
            return this;
        }
    }
}
