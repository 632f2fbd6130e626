/*
 * Covers three core rules with no shared fixture. The first is how a launching result reaches
 * initialize and the addListener callers. The second is which records GamebaseInternalReport
 * writes under the "DefaultSettings" log tag. The third is the fallback order of GamebaseLanguage
 * strings. Each test builds what it needs, and the launching test closes its own GatewayServer
 * through try-with-resources.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.pridalio.android.gamebase.GamebaseTestSupport.await;

import android.app.Activity;
import android.content.Context;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

import gateway.GatewayServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A launching listener that collects the status, or the error. */
    private static Function2<LaunchingStatus, GamebaseException, Unit> addTo(List<Object> list, boolean status) {
        // A Kotlin Function2 must return Unit; the status flag chooses whether the status or the
        // error argument is kept.
        return (s, e) -> {
            list.add(status ? s : e);
            return Unit.INSTANCE;
        };
    }

    /**
     * A failed launching reply fails initialize with the server's code and reaches the callers
     * waiting for the launching status; the next initialize makes them wait for its own launching.
     */
    @Test
    public void launchingResultReachesInitializeAndWaitingListeners() throws Exception {
        try (GatewayServer server = new GatewayServer()) {
            server.on("getLaunching", request -> GatewayServer.Reply.failure(-4000001, "No such app"));
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            GamebaseCore.INSTANCE.activateApp(activity);
            GamebaseConfiguration configuration = new GamebaseConfiguration("app", "1.0", "GG");
            // Points the SDK's launching request at this server, which fails every getLaunching.
            configuration.setServerUrl(server.getUrl());

            List<Object> results = new ArrayList<>();
            List<Object> waited = new ArrayList<>();
            GamebaseCore.INSTANCE.initialize(activity, configuration, (info, e) -> results.add(e));
            // Added while the launching request is pending, so it waits and gets the same
            // exception instance that initialize gets.
            GamebaseCore.INSTANCE.addListener(addTo(waited, false));
            await(() -> results.size() == 1 && waited.size() == 1);
            assertEquals(-4000001, ((GamebaseException) results.get(0)).getCode());
            assertEquals(results.get(0), waited.get(0));
            // A failed launching leaves the SDK uninitialized and keeps no status.
            assertFalse(GamebaseCore.INSTANCE.isInitialized());
            assertNull(GamebaseCore.INSTANCE.getLaunchingStatus());

            server.on("getLaunching", request -> GatewayServer.Reply.success(new JSONObject("{status:{code:303,message:'Maintenance'}}")));
            GamebaseCore.INSTANCE.initialize(activity, configuration, (info, e) -> results.add(info));
            // The new initialize's launching is pending, so this listener waits for it instead of
            // getting the earlier failure; the size is still 1 just after adding it.
            GamebaseCore.INSTANCE.addListener(addTo(waited, true));
            assertEquals(1, waited.size());
            await(() -> results.size() == 2 && waited.size() == 2);
            assertEquals(303, ((LaunchingStatus) waited.get(1)).code);
            // Once a status is kept, a new listener is called before addListener returns, so the
            // count is 3 at once.
            GamebaseCore.INSTANCE.addListener(addTo(waited, true));
            assertEquals(3, waited.size());
        }
    }

    /**
     * Before launching's stability settings exist every record is written; after, only while
     * their use flag is on and from their level up.
     */
    @Test
    public void internalReportWritesByTheStabilitySettings() {
        // With null stability settings the withdrawal record is still written: one record.
        new GamebaseInternalReport(context, null, "real", null).reportWithdraw(null);
        assertEquals(1, ShadowLog.getLogsForTag("DefaultSettings").size());

        LaunchingInfo.Stability off = ValueObject.fromJson("{useFlag:false,logLevel:'DEBUG',appKey:'k'}", LaunchingInfo.Stability.class);
        // With the use flag off nothing is written, even at DEBUG level; the count stays 1.
        new GamebaseInternalReport(context, off, "real", null).sendErrorLog("lost");
        assertEquals(1, ShadowLog.getLogsForTag("DefaultSettings").size());

        LaunchingInfo.Stability warn = ValueObject.fromJson("{useFlag:true,logLevel:'WARN',appKey:'k'}", LaunchingInfo.Stability.class);
        GamebaseInternalReport report = new GamebaseInternalReport(context, warn, "real", null);
        // At WARN level the successful withdrawal (null error) is skipped and the failure is
        // written, giving two records in all.
        report.reportWithdraw(null);
        report.reportWithdraw(new GamebaseException("auth", 3999, "failed"));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("DefaultSettings");
        assertEquals(2, logs.size());
        // The record's prefix joins the appKey "k" and the constructor's third argument "real".
        assertTrue(logs.get(1).msg.startsWith("[k.real] Auth: WithdrawAuthFAILED"));
    }

    /**
     * The display language's text, else English's, else the key itself.
     */
    @Test
    public void localizedStringsFallBackToEnglishThenToTheKey() throws InterruptedException {
        GamebaseLanguage language = new GamebaseLanguage();
        language.initialize(context);
        // Loading is asynchronous; the latch waits up to 10 seconds for it to finish.
        CountDownLatch loaded = new CountDownLatch(1);
        language.waitForInitialization(() -> {
            loaded.countDown();
            return Unit.INSTANCE;
        });
        assertTrue(loaded.await(10, TimeUnit.SECONDS));

        language.setDisplayLanguageCode("ko");
        assertEquals("계속", language.getLocalizedStringValue("common_continue_button"));
        // French has no text for the key, so English's is returned, and an unknown key comes back
        // as itself.
        language.setDisplayLanguageCode("fr");
        assertEquals("Continue", language.getLocalizedStringValue("common_continue_button"));
        assertEquals("no_such_key", language.getLocalizedStringValue("no_such_key"));
    }
}
