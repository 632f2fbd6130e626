package com.pridalio.android.gamebase

import android.content.Context
import android.content.Intent
import com.pridalio.android.gamebase.base.log.Logger
import java.util.concurrent.ConcurrentHashMap

/**
 * Routes activity results by request code: a module that starts an activity for a result
 * registers a handler for its request code, and the result goes to that handler once.
 */
class ActivityResultHandler {
    private val handlers = ConcurrentHashMap<Int, (resultCode: Int, data: Intent?) -> Unit>()

    /**
     * A new process starts with no handler waiting.
     */
    fun initialize(context: Context) {
        handlers.clear()
        Logger.v(TAG, "initialize(${context.packageName})")
    }

    fun register(requestCode: Int, handler: (resultCode: Int, data: Intent?) -> Unit) {
        handlers[requestCode] = handler
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val handler = handlers.remove(requestCode)
        if (handler == null) {
            Logger.v(TAG, "No handler for the request code $requestCode")
            return
        }
        handler(resultCode, data)
    }

    private companion object {
        const val TAG = "ActivityResultHandler"
    }
}
