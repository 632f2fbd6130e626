package com.pridalio.android.gamebase.webview

/**
 * Where the floating close button sits around the popup: the side first, then the place along it.
 */
enum class WebViewPopupFloatingCloseButtonPosition {
    /**
     * Three places on each of the four sides, twelve in all.
     */
    TOP_LEFT, TOP_CENTER, TOP_RIGHT,
    BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT,
    LEFT_TOP, LEFT_CENTER, LEFT_BOTTOM,
    RIGHT_TOP, RIGHT_CENTER, RIGHT_BOTTOM
}
