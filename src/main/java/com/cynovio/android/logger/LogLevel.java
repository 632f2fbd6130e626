package com.cynovio.android.logger;

import android.util.Log;

public enum LogLevel {
    /**
     * Each level maps to the android.util.Log constant Logcat uses for it.
     */
    DEBUG(Log.DEBUG),
    INFO(Log.INFO),
    WARN(Log.WARN),
    ERROR(Log.ERROR);

    private final int priority;

    LogLevel(int priority) {
        this.priority = priority;
    }

    /** The Logcat priority an entry of this level is written with. */
    public int getPriority() {
        return priority;
    }

    /** The level of that exact name, or the fallback for a name that is none. */
    public static LogLevel toLevel(String name, LogLevel fallback) {
        // Names must match exactly, case included; "debug" or null gives the fallback.
        for (LogLevel level : values()) {
            if (level.name().equals(name)) {
                return level;
            }
        }
        return fallback;
    }
}
