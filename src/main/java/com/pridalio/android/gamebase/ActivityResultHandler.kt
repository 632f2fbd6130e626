package com.pridalio.android.gamebase

import android.content.Context
import android.content.Intent
import com.pridalio.android.gamebase.base.log.Logger

/**
 * Hands the activity results that reach the SDK on to its open popup web views (a file chooser's
 * or a permission result).
 */
class ActivityResultHandler {
    /**
     * Only logs the call; the handler keeps no state.
     */
    fun initialize(context: Context) {
        Logger.v(TAG, "initialize(${context.packageName})")
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every open popup gets the result, whatever the request code.
        ActivityHelper.onActivityResult(requestCode, resultCode, data)
    }

    private companion object {
        const val TAG = "ActivityResultHandler"
    }
}
