package com.pridalio.android.gamebase.webview

import android.graphics.Color
import com.pridalio.android.gamebase.R
import kotlinx.coroutines.Job

/**
 * How GamebasePopupWebView lays itself out over the activity. calcRule 0 sizes the popup by
 * widthRatio/heightRatio of the screen, 1 by widthDp/heightDp (never larger than the screen).
 */
class WebViewPopupConfiguration private constructor(builder: Builder) {
    val calcRule: Int = builder.calcRule
    /**
     * Always 1, with no builder setter. Under calcRule 0 the popup takes the whole screen width
     * and height.
     */
    val widthRatio: Float = 1f
    val heightRatio: Float = 1f
    /**
     * Read under calcRule 1. Both stay 0 unless set.
     */
    val widthDp: Int = builder.widthDp
    val heightDp: Int = builder.heightDp
    val dimmedBackgroundColor: Int = builder.dimmedBackgroundColor
    val floatingCloseButtonEnabled: Boolean = builder.floatingCloseButtonEnabled
    val floatingCloseButtonImageResource: Int = builder.floatingCloseButtonImageResource
    val floatingCloseButtonPosition: WebViewPopupFloatingCloseButtonPosition = builder.floatingCloseButtonPosition
    val floatingCloseButtonSizeDp: Int = builder.floatingCloseButtonSizeDp
    val floatingCloseButtonOffsetDp: Int = builder.floatingCloseButtonOffsetDp
    val webViewListener: GamebasePopupWebView.PopupWebViewListener? = builder.webViewListener

    /** A tap on the dimmed background leaves the popup open. */
    val closeOnTouchOutside: Boolean = false

    /** The loading indicator shows while the page loads (after 2 s). */
    val showProgressOnLoading: Boolean = true

    /** With a back key that can go back, a failed page stays open so the user can go back. */
    val closeOnHttpError: Boolean = false

    /** No job of the caller's replaces the popup's own load timeout. */
    val customTimeoutJob: Job? = null

    /**
     * The internal constructor means code outside the module gets a builder only from
     * newBuilder(). Setters return the builder, so calls chain. build() copies the current values,
     * so setter calls made afterwards leave an already built configuration unchanged.
     */
    class Builder internal constructor() {
        internal var calcRule = 0
        internal var widthDp = 0
        internal var heightDp = 0
        /**
         * Black at alpha 128 of 255, about half transparent over the activity.
         */
        internal var dimmedBackgroundColor = Color.argb(128, 0, 0, 0)
        internal var floatingCloseButtonEnabled = false
        /**
         * Close button defaults: this image, 24 dp, top right, no offset. It stays hidden until
         * enableFloatingCloseButton(true).
         */
        internal var floatingCloseButtonImageResource = R.drawable.gamebase_webview_browser_close_button
        internal var floatingCloseButtonPosition = WebViewPopupFloatingCloseButtonPosition.TOP_RIGHT
        internal var floatingCloseButtonSizeDp = 24
        internal var floatingCloseButtonOffsetDp = 0
        internal var webViewListener: GamebasePopupWebView.PopupWebViewListener? = null

        fun setCalcRule(calcRule: Int) = apply { this.calcRule = calcRule }
        fun setWidthDp(widthDp: Int) = apply { this.widthDp = widthDp }
        fun setHeightDp(heightDp: Int) = apply { this.heightDp = heightDp }
        fun setDimmedBackgroundColor(color: Int) = apply { dimmedBackgroundColor = color }
        fun enableFloatingCloseButton(enabled: Boolean) = apply { floatingCloseButtonEnabled = enabled }
        fun setFloatingCloseButtonImageResource(resourceId: Int) = apply { floatingCloseButtonImageResource = resourceId }
        fun setFloatingCloseButtonPosition(position: WebViewPopupFloatingCloseButtonPosition) =
            apply { floatingCloseButtonPosition = position }
        fun setFloatingCloseButtonSizeDp(sizeDp: Int) = apply { floatingCloseButtonSizeDp = sizeDp }
        fun setFloatingCloseButtonOffsetDp(offsetDp: Int) = apply { floatingCloseButtonOffsetDp = offsetDp }
        fun setWebViewListener(listener: GamebasePopupWebView.PopupWebViewListener) = apply { webViewListener = listener }
        fun build() = WebViewPopupConfiguration(this)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
