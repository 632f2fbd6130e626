package com.pridalio.android.gamebase.webview

/**
 * What the back key does in a popup web view.
 */
enum class BackPressAction {
    /**
     * Keep this order: reordering or inserting constants changes the stored numbers.
     */
    IGNORE,
    ALWAYS_CLOSE,
    GO_BACK_OR_CLOSE;

    /**
     * WebViewIntent stores this number and reads the action back by index into values(), so it is
     * the ordinal.
     */
    val value: Int
        get() = ordinal
}
