package com.pridalio.android.gamebase.base.ui

import android.content.Context
import android.widget.Toast
import com.pridalio.android.gamebase.util.runCallback

object SimpleToast {
    /**
     * Shows the text in a toast, on the main thread.
     */
    @JvmStatic
    fun showToast(context: Context, text: String, duration: Int) = runCallback {
        // duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
        Toast.makeText(context, text, duration).show()
    }
}
