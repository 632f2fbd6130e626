package com.pridalio.android.gamebase.purchase.callback

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.receipt.ReceiptData

/**
 * Listener to get purchasable receipts
 *
 */
interface PurchaseReceiptsListener : PurchaseListener {
    /**
     * Call back to get purchasable receipts
     *
     * @param iapAppKey    iap appKey
     * @param receipt      receipt data
     * @param receipts     list of purchasable receipts
     * @param gbException error data
     */
    fun onPurchaseReceipts(iapAppKey: String, receipt: ReceiptData?, receipts: List<PurchasableReceipt>?, gbException: GamebaseException?)
}
