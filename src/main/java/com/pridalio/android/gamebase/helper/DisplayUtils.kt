package com.pridalio.android.gamebase.helper

import android.app.Activity
import android.content.Context
import kotlin.math.roundToInt

object DisplayUtils {
    /**
     * The size of the activity's display in pixels, as (width, height) in its current orientation.
     */
    @JvmStatic
    fun getDisplaySize(activity: Activity): Pair<Int, Int> {
        val metrics = activity.resources.displayMetrics
        // Read in the current orientation, so a rotation swaps width and height.
        return Pair(metrics.widthPixels, metrics.heightPixels)
    }

    @JvmStatic
    fun pixelToDp(pixels: Float, context: Context): Int = (pixels / context.resources.displayMetrics.density).roundToInt()
}
