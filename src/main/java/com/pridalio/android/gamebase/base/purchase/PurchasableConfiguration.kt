package com.pridalio.android.gamebase.base.purchase

/**
 * Options of the purchase queries.
 */
class PurchasableConfiguration @JvmOverloads constructor(
    val isIncludeExpiredSubscriptions: Boolean = false
)
