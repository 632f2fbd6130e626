package com.pridalio.android.gamebase

import android.content.Context

/**
 * Holds the application context for parts that have no context of their own.
 */
class AppContextHolder private constructor() {
    @Volatile
    private var context: Context? = null

    fun initialize(context: Context) {
        // Keeps the application context, so no activity is held after it ends.
        this.context = context.applicationContext
    }

    companion object {
        private val instance = AppContextHolder()

        @JvmStatic
        fun getInstance() = instance
    }
}
