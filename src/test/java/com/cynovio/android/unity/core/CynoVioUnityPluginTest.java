/*
 * Drives the plugin's single string entry point with JSON messages made of a uri and an optional
 * payload, and checks the JSON replies. It covers round trips for the user id and debug mode,
 * loggers kept per project key that must be created before logging, and the result codes for
 * missing parameters and unknown URIs. Replies carry fields such as success, resultCode,
 * resultMessage, uri and payload.
 */
package com.cynovio.android.unity.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Log;

import com.cynovio.android.unity.logger.LoggerPluginResultCode;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CynoVioUnityPluginTest {
    /**
     * The numeric code a logger call returns while no logger exists for the project key in its
     * uri.
     */
    private static final int NOT_INITIALIZE = LoggerPluginResultCode.NOT_INITIALIZE.getCode();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private JSONObject request(String uri, String payload) throws Exception {
        // The message is built by concatenation: the payload is raw JSON inserted as is and left
        // out entirely when null. For example, uri X with payload {"a":1} gives
        // {"uri":"X","payload":{"a":1}}.
        String message = "{\"uri\":\"" + uri + "\"" + (payload == null ? "" : ",\"payload\":" + payload) + "}";
        return new JSONObject(CynoVioUnityPlugin.request(activity, message));
    }

    @Test
    public void setThenGetUserId() throws Exception {
        assertTrue(request("toast://core/setUserId", "{\"userId\":\"user-1\"}").getBoolean("success"));
        JSONObject reply = request("toast://core/getUserId", null);
        assertEquals("toast://core/getUserId", reply.getString("uri"));
        assertEquals("user-1", reply.getJSONObject("payload").getString("userId"));
    }

    @Test
    public void setThenReadDebugMode() throws Exception {
        request("toast://core/setDebugMode", "{\"debugMode\":true}");
        assertTrue(request("toast://core/isDebugMode", null).getJSONObject("payload").getBoolean("debugMode"));
        request("toast://core/setDebugMode", "{\"debugMode\":false}");
        assertFalse(request("toast://core/isDebugMode", null).getJSONObject("payload").getBoolean("debugMode"));
    }

    @Test
    public void logNeedsTheLoggerOfTheProjectKeyInTheUri() throws Exception {
        String log = "{\"type\":\"NORMAL\",\"level\":\"info\",\"message\":\"hello\",\"userFields\":{\"stage\":3}}";
        // Before create, the same log call fails with NOT_INITIALIZE.
        JSONObject before = request("toast://logger/p1/log", log);
        assertFalse(before.getBoolean("success"));
        assertEquals(NOT_INITIALIZE, before.getInt("resultCode"));

        // With CONSOLE settings the logger writes through android.util.Log under the
        // ConsoleSettings tag, where ShadowLog records the line for checking.
        assertTrue(request("toast://logger/p1/create", "{\"settings\":\"CONSOLE\"}").getBoolean("success"));
        assertTrue(request("toast://logger/p1/log", log).getBoolean("success"));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ConsoleSettings");
        assertEquals(1, logs.size());
        assertEquals(Log.INFO, logs.get(0).type);
        // The line joins the project key, the log type, the message and the user fields map, and
        // level info maps to Log.INFO.
        assertEquals("[p1] NORMAL: hello {stage=3}", logs.get(0).msg);

        // Loggers are kept per project key, so creating p1 does not make p2 usable.
        assertEquals(NOT_INITIALIZE, request("toast://logger/p2/log", log).getInt("resultCode"));
    }

    @Test
    public void missingPayloadOrLogParameterIsInvalid() throws Exception {
        int invalid = CommonPluginResultCode.INVALID_PARAMETER.getCode();
        // Type, level and message are each required: leaving out any one of them, or the whole
        // payload, gives INVALID_PARAMETER.
        assertEquals(invalid, request("toast://logger/p1/log", null).getInt("resultCode"));
        assertEquals(invalid, request("toast://logger/p1/log", "{\"level\":\"INFO\",\"message\":\"m\"}").getInt("resultCode"));
        assertEquals(invalid, request("toast://logger/p1/log", "{\"type\":\"T\",\"message\":\"m\"}").getInt("resultCode"));
        assertEquals(invalid, request("toast://logger/p1/log", "{\"type\":\"T\",\"level\":\"INFO\"}").getInt("resultCode"));
        assertEquals(invalid, request("toast://core/setUserId", null).getInt("resultCode"));
    }

    @Test
    public void unknownUriGivesFailure() throws Exception {
        // The extra path segment matches no action, and the reply's message names the full uri.
        JSONObject reply = request("toast://logger/p1/log/extra", "{}");
        assertFalse(reply.getBoolean("success"));
        assertEquals(CommonPluginResultCode.NOT_FOUND_ACTION.getCode(), reply.getInt("resultCode"));
        assertEquals("No action for uri toast://logger/p1/log/extra", reply.getString("resultMessage"));
    }
}
