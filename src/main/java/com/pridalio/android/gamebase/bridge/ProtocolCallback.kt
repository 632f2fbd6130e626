package com.pridalio.android.gamebase.bridge

import android.view.View

/**
 * What runs when a web page calls a registered protocol. action tells what the handler does with
 * the URL (ACTION_SHOW_WEBVIEW); the callback gets the web view and the URL.
 */
class ProtocolCallback(val action: Int, private val callback: (View?, Any?) -> Unit) {
    /**
     * From WebProtocolHandler, view is the WebView and data the android.net.Uri that was called.
     */
    fun onProtocol(view: View?, data: Any?) = callback(view, data)

    companion object {
        /**
         * Show the page named by the URL's "url" query parameter in another popup web view; the
         * callback runs when that one closes.
         */
        const val ACTION_SHOW_WEBVIEW = 1
    }
}
