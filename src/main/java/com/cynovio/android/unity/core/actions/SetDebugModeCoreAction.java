package com.cynovio.android.unity.core.actions;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.ValidatePayload;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

import org.json.JSONObject;

public class SetDebugModeCoreAction extends UnityAction {

    private static final CynoVioUnityUri ACTION_URI = CynoVioUnityUri.parse("toast://core/setDebugMode");

    @Override
    protected CynoVioUnityUri getUri() {
        return ACTION_URI;
    }

    @Override
    protected NativeMessage action(CynoVioUnityRequest request) {
        JSONObject payload = request.getPayload();
        // The payload is checked for null first, because hasParameters calls isNull on it.
        if (null == payload || !ValidatePayload.hasParameters(payload, "debugMode")) {
            return invalidParameter(request, "SetDebugMode must have debugMode parameter");
        }
        // optBoolean gives true only for true or the string "true" in any case. Any other value,
        // such as 1 or "yes", sets false.
        CynoVioSdk.setDebugMode(payload.optBoolean("debugMode"));
        return NativeMessage.newBuilder(request).build();
    }
}
