// Stand-in for the SafeDK ad SDK's instrumentation logger: the marker call it places before startActivity only logs.
package com.safedk.android.utils;

public class Logger {
    public static void d(String message) {
        android.util.Log.d("SafeDK", message);
    }
}
