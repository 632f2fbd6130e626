/*
 * Forwards the SDK's log calls to android.util.Log. Each method puts "Gamebase." before the tag
 * and passes the message through String.valueOf, so a null message is logged as "null" and never
 * throws.
 */
package com.pridalio.android.gamebase.base.log;

import android.util.Log;

/**
 * The SDK's log, written to Logcat under the "Gamebase" prefix.
 */
public final class Logger {
    /**
     * A tag of "ErrorReporter" is logged as "Gamebase.ErrorReporter".
     */
    private static final String PREFIX = "Gamebase.";

    public static void v(String tag, String message) {
        Log.v(PREFIX + tag, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(PREFIX + tag, String.valueOf(message));
    }

    public static void d(String tag, String message, Throwable throwable) {
        Log.d(PREFIX + tag, String.valueOf(message), throwable);
    }

    public static void i(String tag, String message) {
        Log.i(PREFIX + tag, String.valueOf(message));
    }

    public static void w(String tag, String message) {
        Log.w(PREFIX + tag, String.valueOf(message));
    }

    public static void w(String tag, String message, Throwable throwable) {
        Log.w(PREFIX + tag, String.valueOf(message), throwable);
    }

    public static void e(String tag, String message) {
        Log.e(PREFIX + tag, String.valueOf(message));
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(PREFIX + tag, String.valueOf(message), throwable);
    }

    /**
     * For what happens before the SDK is set up: written at the given {@link Log} priority.
     */
    public static void printLogBeforeInitialize(int priority, String tag, String message) {
        // The priority is one of the Log constants, such as Log.DEBUG (3); this overload takes no
        // throwable.
        Log.println(priority, PREFIX + tag, String.valueOf(message));
    }
}
