package com.pridalio.android.gamebase.base.purchase

/**
 * An item the store sells: its sequence in the IAP console and its id in the store.
 */
data class PurchasableItem(val itemSeq: Long, val marketItemId: String)
