package com.pridalio.android.gamebase

import android.app.Activity
import android.content.Intent
import com.pridalio.android.gamebase.base.web.WebProtocolHandler
import com.pridalio.android.gamebase.webbrowser.WebViewIntent
import com.pridalio.android.gamebase.webview.BackPressAction
import com.pridalio.android.gamebase.webview.GamebasePopupWebView
import com.pridalio.android.gamebase.webview.WebViewPopupConfiguration

/**
 * Shows popup web views over activities and keeps the ones open, last shown last, so that they
 * can be closed and handed activity results.
 */
object ActivityHelper {
    /**
     * Activity and popup pairs in the order shown; every access synchronizes on this list.
     */
    private val popups = ArrayList<Pair<Activity, GamebasePopupWebView>>()

    @JvmStatic
    fun showPopupWebView(
        activity: Activity,
        url: String,
        configuration: GamebaseWebViewConfiguration,
        popupConfiguration: WebViewPopupConfiguration,
        backPressAction: BackPressAction,
        closeCallback: GamebaseCallback?,
        schemeList: List<String>?,
        schemeCallback: GamebaseDataCallback<String>?
    ) {
        val intent = WebViewIntent()
        intent.url = url
        intent.backgroundColor = configuration.backgroundColor
        intent.setNavigationBarVisible(configuration.isNavigationBarVisible)
        intent.setBackKeyAction(backPressAction)
        @Suppress("DEPRECATION")
        intent.webProtocols = WebProtocolHandler()
        // Nothing is added here; the list grows only through onPopupShown().
        GamebasePopupWebView(activity, intent, popupConfiguration, closeCallback, schemeList ?: emptyList(), schemeCallback)
    }

    /**
     * A popup is being shown over the activity (each popup tells this as it is made).
     */
    @JvmStatic
    fun onPopupShown(activity: Activity, popup: GamebasePopupWebView) {
        synchronized(popups) { popups.add(Pair(activity, popup)) }
    }

    /**
     * The popup shown last over the activity has closed by itself (close button, back key, error).
     */
    @JvmStatic
    fun onPopupDismissed(activity: Activity) {
        synchronized(popups) { removeLast(activity) }
    }

    /**
     * Closes the popup shown last over the activity.
     */
    @JvmStatic
    fun closeWebView(activity: Activity) {
        // The entry leaves the list under the lock, and closeByUser() runs after the lock is
        // released, so the popup's closing work never holds other threads off the list. With no
        // popup open, nothing happens.
        synchronized(popups) { removeLast(activity) }?.closeByUser()
    }

    /**
     * Hands an activity result (a file chooser's, or a permission result) to the open popups.
     */
    @JvmStatic
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The popups are copied under the lock and called outside it, so a popup that leaves the
        // list during its call cannot disturb the loop.
        synchronized(popups) { popups.map { it.second } }.forEach { it.onActivityResult(requestCode, resultCode, data) }
    }

    /**
     * The caller must hold the lock on popups.
     */
    private fun removeLast(activity: Activity): GamebasePopupWebView? {
        // Matches by identity, so only that same activity instance counts. The last match is the
        // popup shown most recently.
        val index = popups.indexOfLast { it.first === activity }
        return if (index < 0) null else popups.removeAt(index).second
    }
}
