/*
 * Describes how a web view page is shown and is made through newBuilder(). The builder starts from
 * style 0, a white background and a visible navigation bar. Each setter changes one value and
 * returns the same builder, and build() copies the values into a configuration that can't change.
 */
package com.pridalio.android.gamebase

import android.graphics.Color

/**
 * How a web view page looks: its style, background colour and whether the navigation bar shows.
 */
class GamebaseWebViewConfiguration private constructor(builder: Builder) {
    val style: Int = builder.style
    val backgroundColor: Int = builder.backgroundColor
    val isNavigationBarVisible: Boolean = builder.navigationBarVisible

    class Builder internal constructor() {
        internal var style = 0
        internal var backgroundColor = Color.WHITE
        internal var navigationBarVisible = true

        fun setStyle(style: Int) = apply { this.style = style }
        fun setBackgroundColor(color: Int) = apply { backgroundColor = color }
        fun setNavigationBarVisible(visible: Boolean) = apply { navigationBarVisible = visible }
        /**
         * Setter calls made on the builder after this don't change a configuration already built.
         */
        fun build() = GamebaseWebViewConfiguration(this)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
