package com.cynovio.android.util;

/**
 * Puts a string kept in two parts back together.
 */
public final class StringMerger {
    private StringMerger() {
    }

    /**
     * @return the first part followed by the second, as given
     */
    public static String mergeStrings(String first, String second) {
        // A null part becomes the text "null", as Java string concatenation does.
        return first + second;
    }
}
