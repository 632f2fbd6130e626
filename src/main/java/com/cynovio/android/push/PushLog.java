package com.cynovio.android.push;

import android.util.Log;

import com.cynovio.android.CynoVioSdk;

/**
 * The push SDK's log. Written to Logcat only while the SDK's debug mode is on.
 */
public final class PushLog {
    private PushLog() {
    }

    public static void d(String tag, String message) {
        if (CynoVioSdk.isDebugMode()) {
            // String.valueOf turns a null message into the text "null".
            Log.d(tag, String.valueOf(message));
        }
    }
}
