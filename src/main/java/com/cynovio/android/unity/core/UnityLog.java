package com.cynovio.android.unity.core;

import android.util.Log;

import com.cynovio.android.CynoVioSdk;

public final class UnityLog {

    private UnityLog() {
    }

    /** Debug messages are written only in the SDK's debug mode. */
    public static void d(String tag, String message) {
        if (CynoVioSdk.isDebugMode()) {
            Log.d(tag, message);
        }
    }

    /**
     * Warnings are written whatever the debug mode, unlike d.
     */
    public static void w(String tag, String message) {
        Log.w(tag, message);
    }
}
