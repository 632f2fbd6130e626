package com.cynovio.android.unity.core.actions;

import android.app.Activity;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

import org.json.JSONObject;

import java.util.Collections;

/** Answers the Unity side's initialize with the native SDK's version. */
public class InitializeCoreAction extends UnityAction {

    /**
     * Matches only this exact uri; a different scheme or an extra segment falls through to
     * NOT_FOUND_ACTION.
     */
    private static final CynoVioUnityUri ACTION_URI = CynoVioUnityUri.parse("toast://core/initialize");

    /** The activity is the one the Unity side started with; the answer needs nothing from it. */
    public InitializeCoreAction(Activity activity) {
    }

    @Override
    protected CynoVioUnityUri getUri() {
        return ACTION_URI;
    }

    @Override
    protected NativeMessage action(CynoVioUnityRequest request) {
        // Only builds the answer and changes no SDK setting, so calling initialize again has no
        // further effect.
        return NativeMessage.newBuilder(request)
                .setPayload(new JSONObject(Collections.singletonMap("sdkVersion", CynoVioSdk.getSdkVersion())))
                .build();
    }
}
