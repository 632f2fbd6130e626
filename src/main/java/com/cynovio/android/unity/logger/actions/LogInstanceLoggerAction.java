package com.cynovio.android.unity.logger.actions;

import android.text.TextUtils;

import com.cynovio.android.logger.LogEntry;
import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.logger.Logger;
import com.cynovio.android.unity.core.CommonPluginResultCode;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.UnityLog;
import com.cynovio.android.unity.core.ValidatePayload;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;
import com.cynovio.android.unity.logger.InstanceLoggerManager;
import com.cynovio.android.unity.logger.LoggerPluginResultCode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class LogInstanceLoggerAction extends UnityAction {

    private final static String TAG = LogInstanceLoggerAction.class.getSimpleName();

    /**
     * The {projectKey} placeholder is what request.getPathVariable("projectKey") reads below.
     */
    private static final CynoVioUnityUri ACTION_URI = CynoVioUnityUri.parse("toast://logger/{projectKey}/log");

    private static final String LOG_TYPE = "type";
    private static final String LEVEL_KEY = "level";
    private static final String MESSAGE_KEY = "message";
    private static final String USER_FIELDS_KEY = "userFields";

    @Override
    protected CynoVioUnityUri getUri() {
        return ACTION_URI;
    }

    @Override
    protected NativeMessage action(CynoVioUnityRequest request) {
        JSONObject jsonObject = request.getPayload();
        UnityLog.d(TAG, "payload: " + jsonObject);

        if (null == jsonObject) {
            return NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("Payload does not exist in received message")
                    .build();
        }

        // All three keys are required; a payload missing any one of them gets the same
        // INVALID_PARAMETER reply naming all three.
        if (!ValidatePayload.hasParameters(jsonObject, LOG_TYPE) ||
                !ValidatePayload.hasParameters(jsonObject, LEVEL_KEY) ||
                !ValidatePayload.hasParameters(jsonObject, MESSAGE_KEY)) {
            // invalid parameter
            return NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage(String.format("InstanceLogger.Log must have %s, %s, %s parameters",
                                                    LOG_TYPE,
                                                    LEVEL_KEY,
                                                    MESSAGE_KEY))
                    .build();
        }

        String projectKey = request.getPathVariable("projectKey");
        Logger logger = InstanceLoggerManager.getInstance().getLogger(projectKey);

        // A null logger means nothing is registered for this project key, so the request is
        // answered with NOT_INITIALIZE instead of being logged.
        if (null == logger) {
            return NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(LoggerPluginResultCode.NOT_INITIALIZE.getCode())
                    .setResultMessage("MUST construct logger")
                    .build();
        }

        String level = jsonObject.optString(LEVEL_KEY);
        String message = jsonObject.optString(MESSAGE_KEY);
        String logType = jsonObject.optString(LOG_TYPE);
        Map<String, Object> fieldMap = toMap(jsonObject.optJSONObject(USER_FIELDS_KEY));

        UnityLog.d(TAG, String.format("LogType:%s,Level:%s,Message:%s,UserFields:%s",
                                      logType,
                                      level,
                                      message,
                                      fieldMap));
        // The level is upper-cased before lookup, so "warn" and "WARN" are treated alike, and
        // DEBUG is passed as the fallback level.
        LogEntry.Builder builder = LogEntry.newBuilder()
                .setLogType(logType)
                .setLogLevel(LogLevel.toLevel(level.toUpperCase(), LogLevel.DEBUG))
                .setLogMessage(message);

        // fieldMap is null when userFields is absent or not a JSON object, and then no user fields
        // are set on the entry.
        if (null != fieldMap) {
            builder.setUserFields(fieldMap);
        }

        logger.log(builder.build());

        // On success the reply is built from the request with no result fields set.
        return NativeMessage.newBuilder(request).build();
    }

    /**
     * Returns null for null input, dropping the empty map made first; otherwise it copies each
     * non-empty key with its value as a string, e.g. {"count": 3, "": "x"} becomes {"count": "3"}.
     */
    private Map<String, Object> toMap(JSONObject jsonObject) {
        Map<String, Object> map = new HashMap<>();

        if (null == jsonObject) {
            return null;
        }

        Iterator<String> iter = jsonObject.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            if (TextUtils.isEmpty(key)) {
                continue;
            }

            String value = jsonObject.optString(key);
            if (null == value) {
                continue;
            }

            map.put(key, value);
        }

        return map;
    }
}
