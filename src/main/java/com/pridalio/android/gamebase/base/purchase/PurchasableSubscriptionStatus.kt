package com.pridalio.android.gamebase.base.purchase

/**
 * A subscription purchase and when it expires.
 */
data class PurchasableSubscriptionStatus(
    val marketItemId: String,
    val paymentSeq: String,
    val purchaseToken: String,
    val expiryTime: Long
)
