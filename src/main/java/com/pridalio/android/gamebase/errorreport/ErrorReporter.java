package com.pridalio.android.gamebase.errorreport;

import com.pridalio.android.gamebase.base.log.Logger;

/**
 * Takes the failures that {@code core.Validate} finds and logs them; it never throws.
 */
public class ErrorReporter {
    private static final String TAG = "ErrorReporter";

    public void report(Throwable error) {
        Logger.e(TAG, String.valueOf(error), error);
    }

    public void report(ErrorEvent event) {
        // The error's stack trace is logged too; a null error shows as "null".
        Logger.e(TAG, event.source + ": " + event.error, event.error);
    }
}
