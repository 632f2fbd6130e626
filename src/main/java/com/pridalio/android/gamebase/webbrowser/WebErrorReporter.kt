package com.pridalio.android.gamebase.webbrowser

import android.webkit.WebViewClient
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.reportFuncError

object WebErrorReporter {
    private const val TAG = "WebErrorReporter"

    /**
     * Logs a failed load and sends it to the internal report. A page that Safe Browsing flagged
     * as unsafe stops loading.
     */
    @JvmStatic
    fun report(url: String?, errorCode: Int, stopLoading: () -> Unit) {
        Logger.w(TAG, "Web page error $errorCode: $url")
        reportFuncError("WebErrorReporter.report", "url: $url, errorCode: $errorCode")
        // Only ERROR_UNSAFE_RESOURCE stops the load; other errors are logged and reported while
        // the page goes on.
        if (errorCode == WebViewClient.ERROR_UNSAFE_RESOURCE) {
            stopLoading()
        }
    }
}
