package com.pridalio.android.gamebase.base.purchase

import com.pridalio.android.gamebase.base.ValueObject

/**
 * A paid purchase as the store reports it.
 */
data class PurchasableReceipt(
    val paymentSeq: String?,
    val purchaseToken: String?,
    val marketItemId: String?,
    val price: Float,
    val payload: String?
) : ValueObject()
