/*
 * Builds GamebaseException values whose message is "Gamebase error " followed by the code. A
 * message can be appended after a colon, and a cause or a result intent can be attached.
 */
package com.pridalio.android.gamebase.base;

import android.content.Intent;

/**
 * Factories of {@link GamebaseException}.
 */
public final class GamebaseError {
    public static GamebaseException newError(String domain, int code) {
        return new GamebaseException(domain, code, "Gamebase error " + code);
    }

    public static GamebaseException newError(String domain, int code, Throwable cause) {
        return new GamebaseException(domain, code, "Gamebase error " + code, cause);
    }

    /**
     * The intent that came with the result, such as a cancelled sign-in, goes along as an extra.
     */
    public static GamebaseException newError(String domain, int code, Intent data) {
        GamebaseException exception = newError(domain, code);
        if (data != null) {
            // Extras hold only strings, so the intent is stored as its URI text. Flags 0 give the
            // plain intent URI form.
            exception.putExtra("intent", data.toUri(0));
        }
        return exception;
    }

    public static GamebaseException newErrorWithAppendMessage(String domain, int code, String message) {
        return newErrorWithAppendMessage(domain, code, message, null);
    }

    public static GamebaseException newErrorWithAppendMessage(String domain, int code, String message, Throwable cause) {
        // For example, code 3 with the message "timeout" gives "Gamebase error 3: timeout".
        return new GamebaseException(domain, code, "Gamebase error " + code + ": " + message, cause);
    }

    /**
     * No exception means success.
     */
    public static boolean isSuccess(GamebaseException exception) {
        return exception == null;
    }
}
