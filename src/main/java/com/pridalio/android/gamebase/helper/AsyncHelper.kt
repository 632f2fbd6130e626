package com.pridalio.android.gamebase.helper

import android.content.Context
import com.pridalio.android.gamebase.util.runCallback

object AsyncHelper {
    /**
     * Runs the block on the main thread of the context's app.
     */
    @JvmStatic
    fun runOnContext(context: Context, block: () -> Unit) = runCallback(block)
}
