package com.cynovio.android.unity.core;

import android.app.Activity;

/**
 * What the Unity side calls. The first call registers the actions; each call hands its message,
 * {"uri": "toast://...", "payload": {...}}, to the action whose uri template matches and returns
 * that action's NativeMessage as JSON.
 */
public final class CynoVioUnityPlugin {

    private static boolean initialized;

    private CynoVioUnityPlugin() {
    }

    /**
     * Synchronized so that two first calls can't both initialize, and dispatches run one at a
     * time.
     */
    public static synchronized String request(Activity activity, String message) {
        if (!initialized) {
            CynoVioUnityCore.initialize(activity);
            // Set only after initialize returns; if it throws, the next call tries again.
            initialized = true;
        }
        return UnityActionRegistry.dispatch(CynoVioUnityRequest.parse(message)).toJsonString();
    }
}
