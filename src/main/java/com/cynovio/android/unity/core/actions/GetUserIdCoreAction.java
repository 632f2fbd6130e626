package com.cynovio.android.unity.core.actions;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

import org.json.JSONObject;

import java.util.Collections;

public class GetUserIdCoreAction extends UnityAction {

    private static final CynoVioUnityUri ACTION_URI = CynoVioUnityUri.parse("toast://core/getUserId");

    @Override
    protected CynoVioUnityUri getUri() {
        return ACTION_URI;
    }

    @Override
    protected NativeMessage action(CynoVioUnityRequest request) {
        // The id is read on each call, so the answer shows the latest setUserId, whether it came
        // from SetUserIdCoreAction or native code. Before any id is set, the id is null.
        return NativeMessage.newBuilder(request)
                .setPayload(new JSONObject(Collections.singletonMap("userId", CynoVioSdk.getUserId())))
                .build();
    }
}
