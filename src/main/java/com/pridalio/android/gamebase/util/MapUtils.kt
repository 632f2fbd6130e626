package com.pridalio.android.gamebase.util

/**
 * The value under key, or under the same key in another letter case.
 */
fun Map<String, String>.findValue(key: String): String? =
    this[key] ?: entries.firstOrNull { it.key.equals(key, ignoreCase = true) }?.value
