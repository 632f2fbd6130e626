package com.pridalio.android.gamebase.webbrowser

import android.app.Activity
import android.os.Build
import android.view.Window
import android.view.WindowManager
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView
import android.widget.Toast
import com.pridalio.android.gamebase.base.ui.SimpleToast

/**
 * RenderProcessGoneDetail and WebView.getCurrentWebViewPackage need API 26. With no current
 * WebView package, the entry is null. Otherwise it reads "packageName versionName", with one space
 * between.
 */
object WebViewUtils {
    /**
     * What the internal report records of a renderer that went away.
     */
    @JvmStatic
    fun getRenderProcessGoneInfo(webView: WebView?, detail: RenderProcessGoneDetail): Map<String, Any?> = mapOf(
        "url" to webView?.url,
        "didCrash" to detail.didCrash(),
        "rendererPriorityAtExit" to detail.rendererPriorityAtExit(),
        "webViewPackage" to WebView.getCurrentWebViewPackage()?.let { "${it.packageName} ${it.versionName}" }
    )

    /**
     * A full-screen window hides the status bar. A page that renders outside the safe area draws
     * into the display cutout too; otherwise the window's own setting stays.
     */
    @JvmStatic
    fun applySafeAreaMode(fullScreen: Boolean, renderOutsideSafeArea: Boolean, window: Window) {
        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        // Display cutout modes exist from Android P (API 28). Older devices keep the window's
        // default.
        if (renderOutsideSafeArea && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Changing the attributes object alone does not relayout the window. Assigning it back
            // through window.attributes applies the new mode.
            val attributes = window.attributes
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = attributes
        }
    }

    /**
     * The application context keeps the toast from holding the activity once it closes.
     */
    @JvmStatic
    fun showMessage(activity: Activity, message: String) =
        SimpleToast.showToast(activity.applicationContext, message, Toast.LENGTH_SHORT)
}
