package com.cynovio.android.unity.core;

import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

/** One job the Unity side can ask for, found by its uri template. */
public abstract class UnityAction {

    /**
     * The registry matches against this on every dispatch.
     */
    protected abstract CynoVioUnityUri getUri();

    /**
     * Called only after the uri has matched, with the path variables already set on the request.
     */
    protected abstract NativeMessage action(CynoVioUnityRequest request);

    protected static NativeMessage invalidParameter(CynoVioUnityRequest request, String message) {
        return NativeMessage.newBuilder(request)
                .setSuccess(false)
                .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                .setResultMessage(message)
                .build();
    }
}
