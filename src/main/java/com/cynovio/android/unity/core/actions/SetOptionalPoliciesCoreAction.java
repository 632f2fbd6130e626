package com.cynovio.android.unity.core.actions;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SetOptionalPoliciesCoreAction extends UnityAction {

    private static final CynoVioUnityUri ACTION_URI = CynoVioUnityUri.parse("toast://core/setOptionalPolicies");

    @Override
    protected CynoVioUnityUri getUri() {
        return ACTION_URI;
    }

    @Override
    protected NativeMessage action(CynoVioUnityRequest request) {
        JSONObject payload = request.getPayload();
        // optJSONArray gives null for a missing key or a non-array value. Both cases, like a
        // missing payload, answer INVALID_PARAMETER and leave the stored list unchanged.
        JSONArray policies = null == payload ? null : payload.optJSONArray("optionalPolicies");
        if (null == policies) {
            return invalidParameter(request, "SetOptionalPolicies must have optionalPolicies array");
        }
        // An empty array is accepted and stores an empty list.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < policies.length(); i++) {
            // Numbers and booleans become their text, so 5 is stored as "5".
            list.add(policies.optString(i));
        }
        CynoVioSdk.setOptionalPolicies(list);
        return NativeMessage.newBuilder(request).build();
    }
}
