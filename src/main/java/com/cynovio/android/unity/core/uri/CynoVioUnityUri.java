package com.cynovio.android.unity.core.uri;

import java.util.HashMap;
import java.util.Map;

/**
 * An action's uri template, such as "toast://logger/{projectKey}/log": a segment written as
 * {name} matches any non-empty segment and is read as the path variable of that name.
 */
public final class CynoVioUnityUri {

    private final String[] segments;

    private CynoVioUnityUri(String template) {
        // A limit of -1 keeps trailing empty segments, so "a/b/" has three segments and won't
        // match "a/b".
        this.segments = template.split("/", -1);
    }

    public static CynoVioUnityUri parse(String template) {
        return new CynoVioUnityUri(template);
    }

    /** Returns the path variables when the uri matches this template, else null. */
    public Map<String, String> match(String uri) {
        if (uri == null) {
            return null;
        }
        String[] parts = uri.split("/", -1);
        if (parts.length != segments.length) {
            return null;
        }
        // A template with no variables gives an empty map, which still counts as a match; only
        // null means no match.
        Map<String, String> variables = new HashMap<>();
        for (int i = 0; i < parts.length; i++) {
            String segment = segments[i];
            // An empty part never binds a variable; it falls to the literal compare, which then
            // fails.
            if (segment.startsWith("{") && segment.endsWith("}") && !parts[i].isEmpty()) {
                variables.put(segment.substring(1, segment.length() - 1), parts[i]);
            } else if (!segment.equals(parts[i])) {
                return null;
            }
        }
        return variables;
    }
}
