package com.pridalio.android.gamebase.base

import android.content.Context
import android.content.SharedPreferences

/**
 * The SDK's SharedPreferences.
 */
class PreferencesUtil {
    companion object {
        private const val PREFERENCES_NAME = "com.pridalio.android.gamebase"

        @JvmStatic
        lateinit var preferences: SharedPreferences
            private set

        @JvmStatic
        fun initialize(context: Context) {
            preferences = context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
        }

        @JvmStatic
        fun getBoolean(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)

        @JvmStatic
        fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()
    }
}
