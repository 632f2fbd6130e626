package com.cynovio.android.util;

public final class TextUtil {
    private TextUtil() {
    }

    /**
     * @return true if the text is null or has no characters
     */
    public static boolean isEmpty(String text) {
        // Text of only whitespace counts as not empty.
        return text == null || text.isEmpty();
    }
}
