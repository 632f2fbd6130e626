package com.pridalio.android.gamebase.display

import android.content.Context
import kotlin.math.roundToInt

/**
 * These dp as a view size in pixels: rounded, and at least 1 pixel for a positive size.
 */
fun Int.dpToPixelSize(context: Context): Int {
    val pixels = this * context.resources.displayMetrics.density
    // Adds 0.5 then truncates: 1dp at density 0.4 gives 0.9, truncated to 0, then raised to 1.
    val size = (pixels + 0.5f).toInt()
    return if (size == 0 && pixels > 0) 1 else size
}

/**
 * These dp in pixels, rounded.
 */
fun Int.dpToPx(context: Context): Int = (this * context.resources.displayMetrics.density).roundToInt()
