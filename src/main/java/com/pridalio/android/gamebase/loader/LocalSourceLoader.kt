package com.pridalio.android.gamebase.loader

import android.content.Context
import com.pridalio.android.gamebase.language.GamebaseStringSourceType

/**
 * Reads a text source bundled with the app.
 */
class LocalSourceLoader private constructor(private val type: GamebaseStringSourceType) {

    /**
     * A source that can't be read throws when it is required, and gives null otherwise.
     */
    fun load(context: Context, fileName: String, required: Boolean): String? = try {
        when (type) {
            // use closes the reader even when reading fails.
            GamebaseStringSourceType.FILE -> context.assets.open(fileName).bufferedReader().use { it.readText() }
        }
    } catch (e: Exception) {
        // Any failure, including a missing asset, is rethrown unchanged when the source is
        // required.
        if (required) throw e else null
    }

    companion object {
        fun create(type: GamebaseStringSourceType) = LocalSourceLoader(type)
    }
}
