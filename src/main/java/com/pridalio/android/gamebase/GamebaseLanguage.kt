package com.pridalio.android.gamebase

import android.content.Context
import com.pridalio.android.gamebase.language.GamebaseStringSourceType
import com.pridalio.android.gamebase.language.LocalizedStringContainer
import com.pridalio.android.gamebase.loader.LocalSourceLoader
import java.util.Locale

/**
 * The SDK's UI strings in the display language. initialize() loads the app's bundled string file
 * off the calling thread; work that needs the strings waits for it with waitForInitialization().
 */
class GamebaseLanguage {
    /**
     * Written on the loading thread and read on any thread.
     */
    @Volatile
    var localizedStringContainer = LocalizedStringContainer(emptyMap())
        private set

    @Volatile
    private var displayLanguageCode: String? = null
    /**
     * Guarded by its own lock, together with loaded.
     */
    private val waiting = ArrayList<() -> Unit>()
    private var loaded = false

    /**
     * A missing or unreadable file leaves the strings empty; the waiting work runs either way.
     */
    fun initialize(context: Context) {
        val appContext = context.applicationContext
        // Another initialize() starts another load that replaces the strings; loaded stays true.
        Thread {
            val json = LocalSourceLoader.create(GamebaseStringSourceType.FILE).load(appContext, STRING_FILE, false)
            localizedStringContainer = LocalizedStringContainer.from(json)
            // The strings are set before loaded becomes true, so a caller that sees loaded also
            // sees them.
            val callbacks = synchronized(waiting) {
                loaded = true
                waiting.toList().also { waiting.clear() }
            }
            // Runs outside the lock, on the loading thread.
            callbacks.forEach { it() }
        }.start()
    }

    /**
     * Runs the callback at once when the strings are loaded, otherwise on the loading thread once
     * they are.
     */
    fun waitForInitialization(callback: () -> Unit) {
        // The check and the add share one lock, so a callback cannot slip in between the load
        // finishing and the queue being drained. It is run after the lock is released.
        val runNow = synchronized(waiting) {
            if (!loaded) {
                waiting.add(callback)
            }
            loaded
        }
        if (runNow) {
            callback()
        }
    }

    /**
     * Null or empty goes back to the device's language.
     */
    fun setDisplayLanguageCode(languageCode: String?) {
        displayLanguageCode = languageCode
    }

    /**
     * For example, null or "" on a device set to French gives "fr".
     */
    fun getDisplayLanguageCode(): String = displayLanguageCode?.takeIf { it.isNotEmpty() } ?: Locale.getDefault().language

    /**
     * The text of the key in the display language; the key itself when no text is bundled for it.
     */
    fun getLocalizedStringValue(key: String): String =
        localizedStringContainer.getString(getDisplayLanguageCode(), key) ?: key

    private companion object {
        const val STRING_FILE = "localizedstring.json"
    }
}
