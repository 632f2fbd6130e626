package com.pridalio.android.gamebase.internalreport

import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.policy.RetryPolicy

/**
 * Runs a reporting task, trying it again while it throws, up to the policy's attempts. A task that
 * still fails is only logged: reporting never breaks the caller.
 */
fun reportInternal(name: String, policy: RetryPolicy, block: () -> Any?) {
    var failure: Exception? = null
    // Zero or fewer attempts never run the task.
    repeat(policy.maxAttempts) {
        try {
            block()
            // Leaves reportInternal, not just this attempt, because repeat is inline.
            return
        } catch (e: Exception) {
            failure = e
        }
    }
    Logger.w("InternalReport", "$name failed after ${policy.maxAttempts} attempts: $failure")
}
