package com.pridalio.android.gamebase.policy

/**
 * How often a failing internal task is tried in all.
 */
class RetryPolicy(val maxAttempts: Int = 3)
