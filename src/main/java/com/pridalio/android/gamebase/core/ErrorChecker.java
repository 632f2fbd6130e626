package com.pridalio.android.gamebase.core;

import com.pridalio.android.gamebase.base.GamebaseException;

public final class ErrorChecker {
    /**
     * An exception means the call failed; null means it succeeded.
     */
    public static boolean isError(GamebaseException exception) {
        // Any non-null exception counts, a user cancel included.
        return exception != null;
    }
}
