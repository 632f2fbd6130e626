package com.pridalio.android.gamebase.language

/**
 * Where a bundled text source is read from: FILE is a file in the app's assets.
 */
enum class GamebaseStringSourceType {
    /**
     * A new type needs its own branch in LocalSourceLoader.load.
     */
    FILE
}
