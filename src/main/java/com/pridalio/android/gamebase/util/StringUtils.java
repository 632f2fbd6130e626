package com.pridalio.android.gamebase.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

public final class StringUtils {
    public static boolean isEmpty(String value) {
        // Null counts as empty; whitespace does not.
        return value == null || value.isEmpty();
    }

    public static boolean isNullOrEmpty(String value) {
        return isEmpty(value);
    }

    /**
     * The items joined by ", ".
     */
    public static String joinList(List<String> list) {
        // A null list throws; a null item appears as "null".
        return String.join(", ", list);
    }

    /**
     * The value with its first letter in upper case, e.g. "facebook" gives "Facebook".
     */
    public static String capitalize(String value) {
        if (isEmpty(value)) {
            return value;
        }
        // Only the first char changes and the rest keeps its case, e.g. "gOOGLE" gives "GOOGLE".
        return Character.toUpperCase(value.charAt(0)) + value.substring(1);
    }

    /**
     * The throwable's stack trace as printStackTrace writes it.
     */
    public static String getStackTraceString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
