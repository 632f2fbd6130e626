/*
 * Builds one JSON record from a failed push call's details and hands it, pretty-printed, to
 * PushLog. The record therefore reaches Logcat only while debug mode is on.
 */
package com.cynovio.android.push.audit;

import android.content.Context;

import com.cynovio.android.push.PushLog;
import com.cynovio.android.util.Json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records failed push calls with the request that failed.
 */
public final class PushAuditLogger {
    /**
     * The Logcat tag every record is written under.
     */
    private static final String tag = "PushAudit";

    private PushAuditLogger() {
    }

    public static void traceErrorWithRequest(Context context, String apiName, String message, String pushType,
                                             String userId, String token, String url, String requestBody,
                                             String responseBody, Throwable cause) {
        JSONObject record = new JSONObject();
        try {
            // context must be non-null, since its package name is read first. JSONObject.put with
            // a null value removes the key, so details passed as null, such as a missing cause,
            // are left out of the record.
            record.put("packageName", context.getPackageName())
                    .put("apiName", apiName)
                    .put("message", message)
                    .put("pushType", pushType)
                    .put("userId", userId)
                    .put("token", token)
                    .put("url", url)
                    .put("requestBody", requestBody)
                    .put("responseBody", responseBody)
                    .put("cause", cause == null ? null : cause.toString());
        } catch (JSONException e) {
            // Names are never null here; put only fails for a null name.
        }
        // The record is built and formatted even when debug mode is off, in which case PushLog
        // drops it.
        PushLog.d(tag, new Json(record).toJsonPrettyString());
    }
}
