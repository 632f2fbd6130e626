package com.pridalio.android.gamebase.config

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Runs the SDK's periodic tasks on one background (daemon) thread.
 */
object TaskExecutor {
    /**
     * One thread, so runs never overlap: a long run delays the next. As a daemon it does not keep
     * the process alive.
     */
    private val scheduler = Executors.newSingleThreadScheduledExecutor { runnable ->
        Thread(runnable, "GamebaseTaskExecutor").apply { isDaemon = true }
    }

    /**
     * The first run comes one period from now.
     */
    fun scheduleAtFixedRate(periodMillis: Long, task: Runnable): ScheduledFuture<*> =
        scheduler.scheduleAtFixedRate(task, periodMillis, periodMillis, TimeUnit.MILLISECONDS)
}
