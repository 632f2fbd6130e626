package com.pridalio.android.gamebase.base.web

import android.app.Activity
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.webkit.WebView
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.bridge.ProtocolCallback
import com.pridalio.android.gamebase.protocol.WebProtocol
import com.pridalio.android.gamebase.webbrowser.WebViewIntent
import com.pridalio.android.gamebase.webview.GamebasePopupWebView
import com.pridalio.android.gamebase.webview.WebViewPopupConfiguration

/**
 * Handles the "scheme://host" URLs registered with setProtocol, such as gamebase://showwebview,
 * which shows its "url" query parameter in another popup web view over the activity.
 * The callbacks live in this process only: a copy made from a Parcel handles no URL.
 */
class WebProtocolHandler() : WebProtocol {
    private val protocols = HashMap<String, ProtocolCallback>()

    fun setProtocol(scheme: String, host: String, callback: ProtocolCallback) {
        protocols[key(scheme, host)] = callback
    }

    override fun shouldHandleCustomScheme(activity: Activity, view: WebView?, url: String?): Boolean {
        // A null or empty URL is never handled.
        val uri = if (url.isNullOrEmpty()) return false else Uri.parse(url)
        // URLs whose scheme and host were not registered are left to the web view.
        val callback = protocols[key(uri.scheme, uri.host)] ?: return false
        Logger.d(TAG, "handle protocol: $url")
        val pageUrl = uri.getQueryParameter("url")
        // Without a non-empty "url" parameter the callback runs at once, even for
        // ACTION_SHOW_WEBVIEW.
        if (callback.action == ProtocolCallback.ACTION_SHOW_WEBVIEW && !pageUrl.isNullOrEmpty()) {
            val intent = WebViewIntent()
            intent.url = pageUrl
            @Suppress("DEPRECATION")
            intent.webProtocols = WebProtocolHandler()
            GamebasePopupWebView(activity, intent, WebViewPopupConfiguration.newBuilder().build(),
                { callback.onProtocol(view, uri) }, emptyList(), null)
        } else {
            callback.onProtocol(view, uri)
        }
        // Every registered URL counts as handled, also when it only opened a popup.
        return true
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The registered callbacks are code of this process and are not written.
    }

    private fun key(scheme: String?, host: String?) = "${scheme?.lowercase()}://${host?.lowercase()}"

    companion object {
        private const val TAG = "WebProtocolHandler"

        @JvmField
        val CREATOR = object : Parcelable.Creator<WebProtocolHandler> {
            // The copy starts empty, as no callbacks were written.
            override fun createFromParcel(source: Parcel) = WebProtocolHandler()
            override fun newArray(size: Int) = arrayOfNulls<WebProtocolHandler>(size)
        }
    }
}
