/*
 * Checks GamebaseMainActivity as the manifest's launcher activity and as the activity that hands
 * results on to the SDK. The first test clears the recorded game engine before creating the
 * activity, so the assert shows the value set during onCreate. The second starts a Facebook login
 * against a GatewayServer, feeds a cancelled result back through the activity, and checks that an
 * exception thrown by the game's callback becomes a single warning log while the activity stays
 * open.
 */
package com.pridalio.android.gamebase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pridalio.android.gamebase.AuthStaticWrapper;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.GamebaseTestSupport;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.error.GamebaseErrorsKt;

import gateway.GatewayServer;
import gateway.LaunchingApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GamebaseMainActivityTest {
    /**
     * The host starts the manifest's launcher activity; on create it records Unity as the game
     * engine that the SDK reports.
     */
    @Test
    public void launcherActivityRecordsTheEngine() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(GamebaseMainActivity.class.getName(), launch.getComponent().getClassName());
        // GamebaseSystemInfo is a shared singleton, so the engine is cleared first; otherwise a
        // value set by an earlier test would pass the assert.
        GamebaseSystemInfo.getInstance().setGameEngine(null);

        // setup() runs onCreate, which is where the engine is recorded.
        Robolectric.buildActivity(GamebaseMainActivity.class, launch).setup();
        assertEquals("UNITY", GamebaseSystemInfo.getInstance().getGameEngine());
    }

    /**
     * An activity result reaches the sign-in that waits for it (Facebook's, cancelled here); a
     * failure while the SDK handles it (the game's callback throws) is logged as a warning and the
     * activity goes on.
     */
    @Test
    public void activityResultReachesTheSdkAndAFailureIsOnlyAWarning() throws Exception {
        try (GatewayServer server = new GatewayServer()) {
            // idP is replaced with guest and a facebook entry that has no clientId.
            new LaunchingApi(server).putApp(GamebaseTestSupport.APP_ID, GamebaseTestSupport.launchingInService()
                    .put("idP", new JSONObject("{guest:{},facebook:{}}")));
            Activity activity = Robolectric.buildActivity(GamebaseMainActivity.class).setup().get();
            GamebaseTestSupport.initialize(activity, server);

            List<GamebaseException> loginErrors = new ArrayList<>();
            // Whoever an earlier test left logged in, the Facebook sign-in starts.
            AuthStaticWrapper.login(activity, "facebook", Map.of("ignore_already_logged_in", true), (token, e) -> {
                loginErrors.add(e);
                // The callback records the error first and only then throws, so the error is kept
                // even though the callback fails.
                throw new IllegalStateException("broken callback");
            });
            GamebaseTestSupport.await(() -> Shadows.shadowOf(activity).peekNextStartedActivityForResult() != null);
            Intent signIn = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
            // Clears earlier logs, so only warnings written while this result is handled get
            // counted.
            ShadowLog.clear();
            Shadows.shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
            assertTrue(GamebaseErrorsKt.isUserCanceled(loginErrors.get(0)));
            List<ShadowLog.LogItem> warnings = ShadowLog.getLogsForTag("Gamebase.GamebasePlugin");
            // Exactly one warning under the tag Gamebase.GamebasePlugin; its message names the
            // activity and the exception thrown by the callback.
            assertEquals(1, warnings.size());
            assertEquals(Log.WARN, warnings.get(0).type);
            assertTrue(warnings.get(0).msg.contains("[GamebaseMainActivity] java.lang.IllegalStateException: broken callback"));
            // The failure does not finish the activity.
            assertFalse(activity.isFinishing());
        }
    }
}
