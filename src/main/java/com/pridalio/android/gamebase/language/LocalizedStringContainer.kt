package com.pridalio.android.gamebase.language

import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.log.Logger
import org.json.JSONException

/**
 * The SDK's UI strings by language code, then by key. A key missing in a language is taken from
 * English.
 */
class LocalizedStringContainer(private val strings: Map<String, Map<String, Any?>>) {

    /**
     * An unknown language code falls back to English as a whole. A key in neither language gives
     * null, and other values come back through toString().
     */
    fun getString(languageCode: String, key: String): String? =
        (strings[languageCode]?.get(key) ?: strings[DEFAULT_LANGUAGE_CODE]?.get(key))?.toString()

    companion object {
        private const val DEFAULT_LANGUAGE_CODE = "en"

        /**
         * Reads {"en": {"key": "text", ...}, ...}; no text, or text that is not such JSON, gives
         * an empty container.
         */
        @Suppress("UNCHECKED_CAST")
        fun from(json: String?): LocalizedStringContainer {
            if (json == null) {
                return LocalizedStringContainer(emptyMap())
            }
            return try {
                // A language entry that is not a map becomes empty, so all of its keys fall back
                // to English.
                LocalizedStringContainer(JsonUtil.toMap(json).mapValues { it.value as? Map<String, Any?> ?: emptyMap() })
            } catch (e: JSONException) {
                Logger.w("LocalizedStringContainer", "The localized strings are not valid JSON: ${e.message}")
                LocalizedStringContainer(emptyMap())
            }
        }
    }
}
