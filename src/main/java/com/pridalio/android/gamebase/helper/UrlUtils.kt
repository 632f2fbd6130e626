package com.pridalio.android.gamebase.helper

object UrlUtils {
    /**
     * "key=value" pairs joined with '&'. Keys and values go in as given: callers encode them.
     */
    @JvmStatic
    fun buildQuery(params: Map<String, String>): String = params.entries.joinToString("&") { "${it.key}=${it.value}" }

    /**
     * Adds the query to the URL, before its fragment, after '?' or '&' as the URL needs.
     */
    @JvmStatic
    fun appendQuery(url: String, query: String): String {
        if (query.isEmpty()) {
            return url
        }
        // ("a?x=1#top", "y=2") gives "a?x=1&y=2#top".
        val fragmentIndex = url.indexOf('#').let { if (it < 0) url.length else it }
        val base = url.substring(0, fragmentIndex)
        val separator = when {
            !base.contains('?') -> "?"
            // No separator is doubled: ("a?", "y=2") gives "a?y=2".
            base.endsWith('?') || base.endsWith('&') -> ""
            else -> "&"
        }
        return base + separator + query + url.substring(fragmentIndex)
    }
}
