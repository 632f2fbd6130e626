package com.pridalio.android.gamebase.util

import com.pridalio.android.gamebase.base.log.Logger
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Runs the SDK's coroutines, on the main thread unless told otherwise. A failure in one coroutine
 * is logged under its name and does not cancel the others.
 */
object CoroutineLauncher {
    private const val TAG = "CoroutineLauncher"

    private var scope = newScope()

    /**
     * SupervisorJob keeps one coroutine's failure from cancelling its siblings or the scope.
     */
    private fun newScope() = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Starts a new run: coroutines left from the previous initialize() are cancelled.
     */
    fun initialize() {
        // Cancel, then replace: a cancelled scope can't launch again, so later launches need the
        // new one.
        scope.cancel()
        scope = newScope()
    }

    fun launch(name: String, block: suspend CoroutineScope.() -> Unit): Job =
        launch(name, Dispatchers.Main, block)

    fun launch(name: String, context: CoroutineContext, block: suspend CoroutineScope.() -> Unit): Job {
        // Catches failures of this launch only; a CancellationException never reaches the handler.
        val handler = CoroutineExceptionHandler { _, throwable ->
            Logger.e(TAG, "$name failed: $throwable", throwable)
        }
        // context comes first, so the name and handler added here win over any it holds.
        return scope.launch(context + CoroutineName(name) + handler, block = block)
    }

    /**
     * A failure is not caught here: it goes to the thread's uncaught-exception handler.
     */
    fun launchWithoutHandler(name: String, block: suspend CoroutineScope.() -> Unit): Job =
        scope.launch(CoroutineName(name), block = block)

    /**
     * The job waits until its start() is called.
     */
    fun createJob(block: suspend CoroutineScope.() -> Unit): Job =
        scope.launch(start = CoroutineStart.LAZY, block = block)
}
