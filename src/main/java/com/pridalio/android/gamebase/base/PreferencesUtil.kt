/*
 * Keeps the SDK's settings in one private SharedPreferences file and gives static access to it
 * from Kotlin and Java. initialize must run before any other call, because reading the lateinit
 * preferences before then throws UninitializedPropertyAccessException. Writes go through apply(),
 * so they reach memory at once and disk later, with no result. Maps are stored as JSON text and
 * parsed back on read.
 */
package com.pridalio.android.gamebase.base

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONException
import org.json.JSONObject

/**
 * The SDK's SharedPreferences.
 */
class PreferencesUtil {
    companion object {
        private const val PREFERENCES_NAME = "com.pridalio.android.gamebase"

        @JvmStatic
        lateinit var preferences: SharedPreferences
            /**
             * Only initialize assigns it, so every caller shares the one instance.
             */
            private set

        @JvmStatic
        fun initialize(context: Context) {
            // The application context keeps the preferences from holding an activity; a second
            // call reopens the same file.
            preferences = context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
        }

        @JvmStatic
        fun getBoolean(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)

        @JvmStatic
        fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

        @JvmStatic
        fun getInt(key: String, defaultValue: Int): Int = preferences.getInt(key, defaultValue)

        @JvmStatic
        fun getString(key: String, defaultValue: String?): String? = preferences.getString(key, defaultValue)

        @JvmStatic
        fun putString(key: String, value: String?) = preferences.edit().putString(key, value).apply()

        /**
         * A map is kept as its JSON text; null when nothing is stored under the key.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun getMap(key: String): Map<String, Any?>? {
            // An absent key returns null before any parsing, so a JSONException can only come from
            // stored text.
            val json = getString(key, null) ?: return null
            return JsonUtil.toMap(json)
        }

        /**
         * Stores the text of JSONObject(map), the same form getMap parses back with
         * JsonUtil.toMap.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun putMap(key: String, map: Map<String, Any?>) = putString(key, JSONObject(map).toString())

        @JvmStatic
        fun remove(key: String) = preferences.edit().remove(key).apply()
    }
}
