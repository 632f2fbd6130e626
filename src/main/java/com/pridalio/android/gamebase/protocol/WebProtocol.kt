package com.pridalio.android.gamebase.protocol

import android.app.Activity
import android.os.Parcelable
import android.webkit.WebView

/**
 * Handles the custom-scheme URLs of a web view. It travels in a WebViewIntent, so it is Parcelable.
 */
interface WebProtocol : Parcelable {
    /**
     * @return true when the URL was handled here and the web view must not load it
     */
    fun shouldHandleCustomScheme(activity: Activity, view: WebView?, url: String?): Boolean
}
