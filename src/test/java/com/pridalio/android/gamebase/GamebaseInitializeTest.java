/*
 * Tests GamebaseCore.initialize, the kept launching status and the internal report against a local
 * gateway. Its LaunchingApi serves the launching for APP_ID, with stability settings added. The
 * helpers turn initialize's callback into a list holding the info or the error, wait for an
 * error's code, and collect the messages logged under "DefaultSettings". Each test creates its own
 * server and activity in setUp, and tearDown closes the server.
 */
package com.pridalio.android.gamebase;

import static com.pridalio.android.gamebase.GamebaseTestSupport.APP_ID;
import static com.pridalio.android.gamebase.GamebaseTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Log;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

import gateway.GatewayServer;
import gateway.LaunchingApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class GamebaseInitializeTest {
    private GatewayServer server;
    private LaunchingApi launching;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new GatewayServer();
        launching = new LaunchingApi(server);
        // Use flag on, level INFO and appKey report-key, so report records are written and begin
        // "[report-key.real]".
        launching.putApp(APP_ID, GamebaseTestSupport.launchingInService()
                .put("stability", new JSONObject("{useFlag:true,logLevel:'INFO',appKey:'report-key'}")));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /** What initialize calls back with: the launching info, or the error. */
    private List<Object> initialize(Activity activity, GamebaseConfiguration configuration) {
        List<Object> results = new ArrayList<>();
        // One list holds whichever of the two results is non-null, so callers can wait on its size
        // alone.
        GamebaseCore.INSTANCE.initialize(activity, configuration, (info, e) -> results.add(e != null ? e : info));
        return results;
    }

    private static int errorCode(List<Object> results) {
        // Waits for the first result and casts it; a launching info there would fail the cast.
        await(() -> !results.isEmpty());
        return ((GamebaseException) results.get(0)).getCode();
    }

    private static List<String> reportRecords() {
        List<String> records = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DefaultSettings")) {
            records.add(item.msg);
        }
        return records;
    }

    /**
     * Initialize calls back with the launching info the gateway sent, and does so again on a
     * second call, which reads the launching anew.
     */
    @Test
    public void initializeCallsBackWithTheGatewaysLaunchingInfoEachTime() throws Exception {
        LaunchingInfo info = GamebaseTestSupport.initialize(activity, server);
        assertEquals(200, info.getStatus().code);
        assertTrue(info.getIdpInfo().containsKey("guest"));
        assertTrue(GamebaseCore.INSTANCE.isInitialized());
        // The info the callback gave is the same object Gamebase.Launching exposes.
        assertSame(info, Gamebase.Launching.getLaunchingInformations());

        // Replaces the app's launching so the second initialize reads serverApiVersion "3", which
        // also reaches GamebaseSystemInfo.
        launching.putApp(APP_ID, GamebaseTestSupport.launchingInService().put("serverApiVersion", "3"));
        LaunchingInfo again = GamebaseTestSupport.initialize(activity, server);
        assertEquals("3", again.getServerApiVersion());
        assertEquals("3", GamebaseSystemInfo.getInstance().getServerApiVersion());
        assertTrue(GamebaseCore.INSTANCE.isInitialized());
        assertSame(again, Gamebase.Launching.getLaunchingInformations());
    }

    /**
     * The kept launching status is the launching's, until a status request reads a new one.
     */
    @Test
    public void launchingStatusIsKeptAndRequestedAgain() throws Exception {
        GamebaseTestSupport.initialize(activity, server);
        assertEquals(200, GamebaseCore.INSTANCE.getLaunchingStatus().code);

        // The replaced launching has only a 303 status; the kept status stays 200 until the
        // request below reads it.
        launching.putApp(APP_ID, new JSONObject("{status:{code:303,message:'Maintenance'}}"));
        AtomicReference<LaunchingStatus> status = new AtomicReference<>();
        GamebaseCore.INSTANCE.requestLaunchingStatus((s, e) -> status.set(s));
        await(() -> status.get() != null);
        assertEquals(303, status.get().code);
        // The request also updates the kept status, not only its callback.
        assertEquals("Maintenance", GamebaseCore.INSTANCE.getLaunchingStatus().message);
    }

    /**
     * A null activity or configuration fails at once with code 3; a server that can't be reached
     * fails with the socket's error.
     */
    @Test
    public void initializeErrors() throws Exception {
        GamebaseConfiguration configuration = GamebaseTestSupport.configuration(server);
        assertEquals(3, errorCode(initialize(null, configuration)));
        assertEquals(3, errorCode(initialize(activity, null)));

        // The server is closed after activation, so initialize's connection fails with code 110 in
        // the WebSocketClient domain.
        GamebaseCore.INSTANCE.activateApp(activity);
        server.close();
        List<Object> results = initialize(activity, configuration);
        assertEquals(110, errorCode(results));
        assertEquals("com.pridalio.android.gamebase.websocket.WebSocketClient", ((GamebaseException) results.get(0)).getDomain());
    }

    /**
     * The run's report (with launching's stability settings) records initialize's result, the
     * function errors and version mismatches the SDK reports and its error logs, through the
     * instance logger.
     */
    @Test
    public void internalReportRecordsThroughTheRunsReport() throws Exception {
        // Clearing the log first means only this initialize's records are read; its result is the
        // last one.
        ShadowLog.clear();
        GamebaseTestSupport.initialize(activity, server);
        List<String> records = reportRecords();
        assertTrue(records.get(records.size() - 1).startsWith("[report-key.real] Init: InitializeInit"));

        ShadowLog.clear();
        // Each of the three report calls writes one record, in call order. The function error's
        // record carries GBFuncName and GBErrorCode.
        GamebaseInternalReportKt.reportFuncError("WebErrorReporter.report", "url: x", new GamebaseException("web", 500, "failed"));
        GamebaseInternalReportKt.reportVersionMismatched("Check Auth Adapter Version(facebook)", "mismatch");
        GamebaseInternalReportKt.reportErrorLog("lost");
        records = reportRecords();
        assertEquals(3, records.size());
        assertTrue(records.get(0).startsWith("[report-key.real] Common: FuncCommon"));
        assertTrue(records.get(0).contains("GBFuncName=WebErrorReporter.report"));
        assertTrue(records.get(0).contains("GBErrorCode=500"));
        assertTrue(records.get(1).contains("GBFuncName=Check Auth Adapter Version(facebook)"));
        assertTrue(records.get(2).startsWith("[report-key.real] Common: ErrorLogCommon"));
        // The error log is written at Log.ERROR level.
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("DefaultSettings").get(2).type);
    }
}
