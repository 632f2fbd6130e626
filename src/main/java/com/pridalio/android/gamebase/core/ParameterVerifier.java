/*
 * Checks arguments and returns a GamebaseException describing the problem, or null when the
 * argument passes. Nothing is thrown, so callers must test the result for null.
 */
package com.pridalio.android.gamebase.core;

import android.text.TextUtils;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;

import java.util.Map;

public class ParameterVerifier {

    /**
     * The map itself must be non-null, because isEmpty on null throws NullPointerException instead
     * of producing an error.
     */
    public static GamebaseException validateNotEmpty(Map<?, ?> parameters, String parameterName) {
        if (parameters.isEmpty()) {
            return createEmptyException(parameterName);
        }
        return null;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either case gives the empty-argument
     * error.
     */
    public static GamebaseException validateNotEmpty(String parameter, String parameterName) {
        if (TextUtils.isEmpty(parameter)) {
            return createEmptyException(parameterName);
        }
        return null;
    }

    public static GamebaseException validateNotNull(Object parameter, String parameterName) {
        if (parameter == null) {
            return createNullException(parameterName);
        }
        return null;
    }

    /**
     * Both factories use the same domain string and code 3 and differ only in the message text.
     */
    public static GamebaseException createEmptyException(String parameterName) {
        return GamebaseError.newErrorWithAppendMessage(
                "com.pridalio.android.gamebase.base.ParameterVerifier",
                3,
                "Argument '" + parameterName + "' cannot be null or empty");
    }

    public static GamebaseException createNullException(String parameterName) {
        return GamebaseError.newErrorWithAppendMessage(
                "com.pridalio.android.gamebase.base.ParameterVerifier",
                3,
                "Argument '" + parameterName + "' cannot be null");
    }
}
