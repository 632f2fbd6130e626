package com.pridalio.android.gamebase

import com.cynovio.android.logger.LogLevel
import com.pridalio.android.gamebase.core.ActivityLifecycleTracker

/**
 * Records the app's moves between foreground and background in the current run's internal report.
 */
class LifecycleEventReporter private constructor() {
    /**
     * Volatile so the lifecycle callbacks see a report that was set or cleared on another thread.
     */
    @Volatile
    private var internalReport: GamebaseInternalReport? = null

    /**
     * One listener object for the reporter's whole life, so registering and unregistering refer to
     * the same instance.
     */
    private val lifecycleCallback = object : ActivityLifecycleTracker.TrackerListener {
        override fun onEnterForeground() = report("EnterForeground")

        override fun onEnterBackground() = report("EnterBackground")
    }

    fun getLifecycleCallback(): ActivityLifecycleTracker.TrackerListener = lifecycleCallback

    fun setInternalReport(internalReport: GamebaseInternalReport?) {
        this.internalReport = internalReport
    }

    /**
     * Until a run sets its report again, the moves are not recorded.
     */
    fun clear() {
        internalReport = null
    }

    private fun report(event: String) {
        // With no report set, the event is dropped, not kept for later.
        internalReport?.let { buildLevelFields(LogLevel.INFO, it, emptyMap(), "Lifecycle", null, event) }
    }

    companion object {
        /**
         * Created once with the class, so every caller shares this reporter.
         */
        private val instance = LifecycleEventReporter()

        @JvmStatic
        fun getInstance() = instance
    }
}
